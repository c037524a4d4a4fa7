/*
 * Maps five dictionary categories to fixed integer ids, returned by getId; the ids do not follow
 * declaration order.
 */
package com.elvirio.studio.library.data;

public enum DataID {

    SDItemDictionaryTypeAGE(2),
    SDItemDictionaryTypeGENDER(1),
    SDItemDictionaryTypeLANGUAGE(3),
    SDItemDictionaryTypeINTERESTS(7),
    SDItemDictionaryTypePARTYTAGS(8);

    private int id;

    DataID(int id) {
        this.id = id;
    }

    /**
     * 对应服务的enum
     */
    public int getId() {
        return id;
    }
}
