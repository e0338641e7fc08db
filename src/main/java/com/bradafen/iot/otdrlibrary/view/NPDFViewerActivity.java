package com.bradafen.iot.otdrlibrary.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;

import com.bradafen.iot.otdrlibrary.R;
import com.bradafen.iot.otdrlibrary.view.controls.NActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.net.URI;

public class NPDFViewerActivity extends NActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private Uri uri;
    private PDFView pdfView;
    private ImageButton imageButtonShare;

    //f:On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Base
        super.onCreate(savedInstanceState);

        //i:Content
        setContentView(R.layout.activity_npdf_viewer);

        //v:System
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //i:Layout
        pdfView = (PDFView)findViewById(R.id.pdfView);
        imageButtonShare = (ImageButton)findViewById(R.id.imageButtonShare);

        //i:Event
        imageButtonShare.setOnClickListener(this);

        //i:Variable
        uri = null;

        //Fill
        fill();
    }

    //f:On Click
    @Override
    public void onClick(View v){
        //Base
        super.onClick(v);
        //i:Declare
        int id = 0;

        //i:Get
        id = v.getId();

        //i:Event
        if(id == R.id.imageButtonShare){
            share();
        }
    }

    //m:On Page Error
    @Override
    public void onPageError(int page, Throwable t) {
        // Page errors are only logged through PrintError, and no toast is shown for them.
        PrintError(t.toString());
    }

    //m:Fill
    private void fill() {
        //i:Declare
        Intent intent = null;

        //i:Intent
        intent = getIntent();

        //i:Read Url
        uri = intent.getData();
        // With no URI, nothing is loaded, and share() later returns without acting.
        if(uri != null) {
            // Loads from page 0 with swipe disabled, annotations rendered, a scroll handle and a
            // spacing of 10. Exceptions raised while building or starting the load are caught
            // here.
            try{
                //i:File
                pdfView.fromUri(uri).defaultPage(0).onPageChange(this).enableSwipe(false).enableAnnotationRendering(true).onLoad(this).scrollHandle(new DefaultScrollHandle(this)).spacing(10).onPageError(this).load();
            }
            catch(Exception e){
                e.printStackTrace();
                toast.showShort(getString(R.string.message_text_load_fail));
            }
        }
        else{
            //i:Error
            toast.showShort(getString(R.string.message_text_load_fail));
        }
    }

    //m:Share
    private void share(){
        //i:Declare
        String path = null;

        //i:No Uri
        if(uri == null){
            // Sharing needs the URI set by fill().
            return;
        }

        //i:File Path
        try{
            //i:Path
            path = uri.toString();
            //i:Share
            if(path.startsWith("file://") == true) {
                shareFromFile(new File(new URI(path)));
            }
            else{
                shareFromUri(uri);
            }
        }
        catch(Exception e){
            //i:Error
            log.error(e);
            // Catches any exception, including a URISyntaxException from a malformed file URI or a
            // failure in the share helpers. Each is logged and reported with a toast.
            toast.showShort(getString(R.string.message_text_share_fail));
        }
    }

    //m:Handle Message
    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled here, and returning false reports that.
        return false;
    }

    //m:On Page Changed
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    //m:On Load Complete
    @Override
    public void loadComplete(int nbPages) {

    }

}
