/*
 * Screen for drawing a signature on a SignatureView, with four footer buttons. They clear the
 * drawing, revoke a stroke, save, or go back. Saving puts the signature bitmap into the shared
 * view data under key 102 and finishes with result code 0. Back, whether from the button or the
 * hardware key, finishes with result code 1 and stores nothing. These are the same numbers as
 * NResponseCode.response_ok and response_fail.
 */
package com.bradafen.iot.otdrlibrary.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.bradafen.iot.otdrlibrary.view.controls.NImageButton;
import com.bradafen.iot.otdrlibrary.view.controls.SignatureView;

public class NPDFSignatureActivity extends NActivity {
    private SignatureView signatureView;
    private NImageButton footerBtn0;
    private NImageButton footerBtn1;
    private NImageButton footerBtn2;
    private NImageButton footerBtn3;

    //f:On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Base
        super.onCreate(savedInstanceState);

        //i:Content
        setContentView(R.layout.activity_npdf_signature);

        //i:Layout
        signatureView = (SignatureView)findViewById(R.id.signatureView);
        footerBtn0 = (NImageButton)findViewById(R.id.footerBtn0);
        footerBtn1 = (NImageButton)findViewById(R.id.footerBtn1);
        footerBtn2 = (NImageButton)findViewById(R.id.footerBtn2);
        footerBtn3 = (NImageButton)findViewById(R.id.footerBtn3);

        //i:Event
        footerBtn0.setOnClickListener(this);
        footerBtn1.setOnClickListener(this);
        footerBtn2.setOnClickListener(this);
        footerBtn3.setOnClickListener(this);

        //i:Clear
        signatureView.clear();
    }

    //f:OnKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Catches the hardware back key so it goes through back() and sets result 1. Returning
        // true stops the default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();

            //Response
            return true;
        }

        //Base
        return super.onKeyDown(keyCode, event);
    }

    //f:On Click
    @Override
    public void onClick(View v){
        //Base
        super.onClick(v);
        //i:Declare
        int id = 0;

        //i:Get
        id = NImageButton.getId(v);

        //i:Event
        if(id == R.id.footerBtn0){
            // Each footer button maps to exactly one action, and ids that match no button are
            // ignored.
            reset();
        }
        else if(id == R.id.footerBtn1){
            invoke();
        }
        else if(id == R.id.footerBtn2){
            save();
        }
        else if(id == R.id.footerBtn3){
            back();
        }
    }

    //m:Reset
    private void reset() {
        signatureView.clear();
    }

    //m:invoke
    private void invoke() {
        signatureView.revoke();
    }

    //m:Save
    private void save() {
        //i:Declare
        Intent resultIntent = null;
        Bitmap result = null;

        //i:Data
        result = signatureView.getBitmap(10);
        // The bitmap is stored in the shared slot before finish(), so it is already there when
        // this activity returns result 0.
        NBaseApplication.getInstance().getViewData().setData(NOTViewDefine.NPDFSignature.value(), result);

        //i:Intent
        resultIntent = new Intent();
        // The extras Bundle is empty, because the signature travels through the view data and not
        // through the intent.
        resultIntent.putExtras(new Bundle());
        setResult(0, resultIntent);

        //i:Finish
        finish();
    }

    //m:Back
    private void back() {
        //i:Declare
        Intent resultIntent = null;

        //i:Intent
        resultIntent = new Intent();
        resultIntent.putExtras(new Bundle());
        setResult(1, resultIntent);

        //i:Finish
        finish();
    }

    //m:Handle Message
    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled here, and returning false reports that.
        return false;
    }
}
