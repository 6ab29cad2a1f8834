package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an anonymous MQL text.<br>
 * M1 ids are replaced by some special elements.<br>
 * The global MQL text can be later assembled by replacing those ids by actual Universal Names. 
 */
class MQLText {
	
	/**
	 * Negative codes mark payload-carrying elements; positive ones are bare tokens. Codes 100 and
	 * up are notifications that MQLWriter routes to processNotification instead of writing.
	 */
	enum TokenType { M1ID, STRING, ENDL, INDENT, CREATOR, NAME_CHANGE_NOTIFICATION, OWNER_CHANGE_NOTIFICATION }
	
	/**
	 * MQLText Element
	 */
	static class Elem {
	    final TokenType type;
	    final String string;
	    final M1Id m1Id;
	    /**
	     * Not final, unlike the other fields, so flags can be altered after construction.
	     */
	    int flags;
	    final Object infoParam;
	    static final int UNFORMATTED = 1; 		//!< MQLText Element Option : UNFORMATTED
	    static final int LOCALNAME = 2; 		//!< MQLText Element Option : LOCALNAME
	    
	    Elem(String string) {
	        type = TokenType.STRING;
	        this.string = string;
	        m1Id = null;
	        flags = 0;
	        infoParam = null;
	    }
	    Elem(TokenType type) {
	        this.type = type;
	        string = null;
	        m1Id = null;
	        flags = 0;
	        infoParam = null;
	    }
	    Elem(M1Id m1Id, int flags) {
	        type = TokenType.M1ID;
	        string = null;
	        this.m1Id = m1Id;
	        this.flags = flags;
	        infoParam = null;
	    }
	    /**
	     * This constructor accepts only notification types and throws for anything else, so an
	     * Elem never mixes a token type with an info param.
	     */
	    Elem(TokenType type, M1Id m1Id, Object infoParam) {
	        this.type = type;
	        string = null;
	        this.m1Id = m1Id;
	        flags = 0;
	        this.infoParam = infoParam;
	        switch (type) {
		        case NAME_CHANGE_NOTIFICATION:
		        case OWNER_CHANGE_NOTIFICATION:
		        	break;
		        default:
		        	throw new MQLGeneratorException("Invalid Info Type : "+type);
	        }
	    }
	}
	
	private List<Elem> elemList = new ArrayList<Elem>();
	private boolean isPertinent = false;
	
	/**
	 * Pushes a string into the MQLText object
	 * @return Modified MQLText
	 */
	MQLText push(String string) {
		// A null string is dropped. Plain strings never mark the text pertinent; only tokens, ids,
		// notifications and non-empty texts do.
		if (string != null) {
			elemList.add(new Elem(string));
		}
		return this;
	}
	
	/**
	 * Pushes a special token into the MQLText object
	 * @return Modified MQLText
	 */
	MQLText push(TokenType type) {
		elemList.add(new Elem(type));
		isPertinent = true;
		return this;
	}
	
	/**
	 * Pushes a M1Id into the MQLText object
	 * @return Modified MQLText
	 */
	MQLText push(M1Id m1Id) {
		return push(m1Id, 0);
	}
	
	/**
	 * Pushes a M1Id into the MQLText object
	 * @return Modified MQLText
	 */
	MQLText push(M1Id m1Id, int flags) {
		elemList.add(new Elem(m1Id, flags));
		isPertinent = true;
		return this;
	}
	
	/**
	 *  This method add an object to a MQLtext to manage notification
	 * @return MQLText Modified MQLText
	 */
	MQLText notifyNameChange(M1Id m1Id, String name) {
		
		elemList.add(new Elem(TokenType.NAME_CHANGE_NOTIFICATION, m1Id, name));
		isPertinent = true;
		return this;
	}
	
	/**
	 * Adds an owner change notification to the MQLText object
	 * @return Modified MQLText
	 */
	MQLText notifyOwnerChange(M1Id m1Id, M1Id ownerId) {
		elemList.add(new Elem(TokenType.OWNER_CHANGE_NOTIFICATION, m1Id, ownerId));
		isPertinent = true;
		return this;
	}
	
	/**
	 * Pushes a MQLText into the MQLText object
	 * @return Modified MQLText
	 */
	MQLText push(MQLText text) {
		if (text.getElemList().size() > 0) {
			// The Elem objects are shared, not copied, with the source text, so later changes to
			// an Elem's flags are visible in both.
			elemList.addAll(text.getElemList());
			isPertinent = true;
		}
		return this;
	}
	
	/**
	 * Setter for pertinence
	 */
	void setPertinent(boolean isPertinent) { this.isPertinent = isPertinent; }

	/**
	 * Getter for pertinence
	 */
	boolean isPertinent() { return isPertinent; }  
	
	/**
	 * Getter for element list
	 */
	List<Elem> getElemList() { return elemList; }

	/**
	 * returns the MQLText object as String
	 * @return MQLText
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
    	for (Elem elem : getElemList()) {
    		switch (elem.type) {
    			case STRING:
        			buffer.append(elem.string);
    				break;
    			// A renaming id prints as "old?new", taking name index 0 then 1; otherwise only
    			// name index 1 is printed.
    			case M1ID: {
    					if (elem.m1Id.renaming()) {
    						buffer.append(" \"").append(elem.m1Id.getName(0)).append("?").append(elem.m1Id.getName(1)).append('"');
    						break;
    					}
    					buffer.append(" \"").append(elem.m1Id.getName(1)).append('"');
   				}
    				break;
    			case ENDL:
    				buffer.append('\n');
    				break;
    			case INDENT:
    				buffer.append("    ");
    				break;
    			// The debug form always prints "creator" literally, whatever creator name the
    			// generator holds.
    			case CREATOR:
    				buffer.append("creator");
    				break;
    			case NAME_CHANGE_NOTIFICATION: 
    				buffer.append(" /* NAME_CHANGE_NOTIFICATION = "+elem.infoParam+" */");
    				break;
    			case OWNER_CHANGE_NOTIFICATION: 
    				buffer.append(" /* OWNER_CHANGE_NOTIFICATION = "+elem.infoParam+" */");
    				break;
    			default:
    				buffer.append("UNKNOWN_TYPE["+elem.type+"]");
    		}
    	}
		return buffer.toString();
	}
}
