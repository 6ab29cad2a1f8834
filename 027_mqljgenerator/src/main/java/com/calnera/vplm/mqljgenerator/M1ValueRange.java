/*
 * Represents one attribute value range: an operator with its parameter list, tagged with the
 * attribute type. toMQLString renders the range for the script. compareTo orders ranges by
 * operator, then parameter count, then the parameters themselves.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class M1ValueRange extends M1Element implements Comparable<M1ValueRange> {

    enum Operator {
        EQUALS;
    }

    //data
    private final M1Attribute.Type type;
    private final Operator operator;
    private final List<String> param;

    //constructor(s)
    M1ValueRange (MQLGenerator gen, M1Attribute.Type type, Operator operator, String param) {
        super(gen);
        this.type = type;
        this.operator = operator;
        // The list starts with exactly the one constructor parameter; getParam returns this live
        // list.
        this.param = new ArrayList<String>();
        this.param.add(param);
    }

    //package access
    M1Attribute.Type getType () {
        return this.type;
    }

    Operator getOperator () {
        return this.operator;
    }

    List<String> getParam () {
        return this.param;
    }

    //override(s) M1Element
    @Override
    void accept (M1ElementVisitor visitor) {
        visitor.visit_M1ValueRange(this);
    }

    //methods
    String toMQLString () {
        String rangeString;
        switch (this.operator) {
        case EQUALS:
            // EQUALS is written as an equals sign followed by the first parameter in double
            // quotes, e.g. = "Red".
            rangeString = "= \"" + this.param.get(0) + "\"";
            break;
        default:
            throw new IncompatibleClassChangeError();
        }
        return rangeString;
    }

    //implement(s) Comparable<M1ValueRange>
    @Override
    public int compareTo (M1ValueRange r) {
        // Stops at the first difference. Pairwise comparison starts only when the parameter counts
        // are equal, so the second iterator cannot run out before the first.
        int cmp = Integer.compare(this.operator.ordinal(), r.operator.ordinal());
        if (cmp == 0) {
            cmp = Integer.compare(this.param.size(), r.param.size());
        }
        for (Iterator iter1 = this.param.iterator(), iter2 = r.param.iterator();  cmp == 0 && iter1.hasNext();) {
            cmp = ((String)iter1.next()).compareTo((String)iter2.next());
        }
        return cmp;
    }
}
