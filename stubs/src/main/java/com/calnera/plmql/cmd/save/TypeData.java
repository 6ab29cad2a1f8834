// Stand-in for the query engine's type of a save entry: its PLM type and its kernel type.
package com.calnera.plmql.cmd.save;

public class TypeData {

    public String _PLMTypeName;
    public String _MatrixTypeName;

    public TypeData(String plmTypeName, String matrixTypeName) {
        _PLMTypeName = plmTypeName;
        _MatrixTypeName = matrixTypeName;
    }
}
