/*
 * Work type of a view slot. None (-1) is what clear() sets.
 */
package com.bradafen.iot.otdrlibrary.view;

public enum NOTWorkType {
    None(-1),
    Open(0),
    Test(1);

    private int value;

    //c:Constructor
    NOTWorkType(int value){
        this.value = value;
    }

    //r:Value
    public int value(){
        return this.value;
    }
}
