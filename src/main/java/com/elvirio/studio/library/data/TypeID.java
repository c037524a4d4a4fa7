/*
 * Gives two item kinds fixed integer codes, 1 and 2, returned by getType.
 */
package com.elvirio.studio.library.data;

public enum TypeID {
    SDItemTYPE_DETAIL(1),
    SDItemTYPE_INTEREST(2);
    
    private int type;
    
    TypeID( int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
}
