/*
 * Keys for the PDF view data slots, 101 to 103. The signature screen stores its bitmap under
 * NPDFSignature's value, 102.
 */
package com.bradafen.iot.otdrlibrary.view;

public enum NOTViewDefine{
    NPDF(101),
    NPDFSignature(102),
    NPDFView(103);



    private int value;

    //c:Constructor
    NOTViewDefine(int value){
        this.value = value;
    }

    //r:Value
    public int value(){
        return this.value;
    }
}
