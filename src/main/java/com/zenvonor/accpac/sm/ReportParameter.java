package com.zenvonor.accpac.sm;

/**
 * Represents a parameter of a report as defined in the report configuration. This is an
 * immutable object that is instantiated through its constructor.
 */
public class ReportParameter {

    public enum ReportParamType {
        STRING, LIST, PATH, FILEEXT, SITE, SYSTEM, SORTBY, CSVFILE
    };    
    
    /**
     * The name is stored first because setType and setPresentItems use it in their error messages.
     * Type codes outside 1 to 8, and LIST parameters without items, throw here.
     */
    public ReportParameter(String name, byte [] description, int type, ReportParamPresentItem [] pItems) {
        this.name					= name;             // The field name in the database
        this.description			= decodeStringUsingDefault(description, this.name);
        this.type					= setType(type);
        // The type must be assigned before this line, since setPresentItems checks it. The items
        // array is kept as passed, not copied.
        this.presentItems			= (this.type == ReportParamType.LIST) ? setPresentItems(pItems) : null;
    }

    public String getName() {
        return this.name;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public ReportParamType getType() {
        return this.type;
    }
    
    public ReportParamPresentItem [] getPresentItems() {
        // Only valid for LIST parameters. For every other type presentItems is null, and this
        // throws NullPointerException. The clone is shallow, so the items themselves are shared.
        return this.presentItems.clone();
    }

    private ReportParamType setType(int p) {
        
        ReportParamType t;
        
        // Codes 1 to 8 map to the enum constants in declaration order.
        switch (p) {
            case 1:
                t=ReportParamType.STRING;
                break;
                
            case 2:
                t=ReportParamType.LIST;
                break;
                
            case 3:
                t=ReportParamType.PATH;
                break;
                
            case 4:
                t=ReportParamType.FILEEXT;
                break;
                
            case 5:
                t=ReportParamType.SITE;
                break;

            case 6:
                t=ReportParamType.SYSTEM;
                break;
                
            case 7:
                t=ReportParamType.SORTBY;
                break;
                
            case 8:
                t=ReportParamType.CSVFILE;
                break;
                
            default:
                throw new RuntimeException("Invalid type for parameter " + this.name);
        }
        
        return t;
    }

    private  ReportParamPresentItem [] setPresentItems(ReportParamPresentItem [] p) {
        if (this.type != ReportParamType.LIST) {
            throw new IllegalStateException("attempt to set the present items on something that is not a list");
        } else if (p == null || p.length == 0) {
            throw new RuntimeException("No presentation items for parameter " + this.name);
        }
        
        return p;
    }

    
    /**
     * A decoding failure and an empty decoded string both fall back to defaultStr, so the
     * description is never empty unless the name is.
     */
    private static String decodeStringUsingDefault(byte[] encoded, String defaultStr) {
        String convertedStr = "";
        try {
            convertedStr = StringDecoder.getDefaultDecoder().fromA4wFormatSz(encoded);
        } catch (IllegalArgumentException e) {
            convertedStr = ""; // fall back to defaultStr
        }
        return convertedStr.isEmpty() ? defaultStr : convertedStr;
    }    
    
    /** 
     * The description is decoded from its encoded form and falls back to the name when empty.
     * The present items are only kept for LIST parameters and are null otherwise.
     */
    private final String name;
    private final String description;
    private final ReportParamType type;
    private final ReportParamPresentItem [] presentItems;    
        
}
