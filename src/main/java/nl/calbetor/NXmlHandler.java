/*
 * Reads and writes XML files through a caller-supplied callback pair. load decodes the whole file
 * as UTF-8, parses it with external entities and external DTDs turned off, and passes the root
 * element to onGetAttribute. save creates a document whose root is named rootName, lets
 * onSetAttribute fill it, and writes it pretty-printed in UTF-8. Both return 0 on success and a
 * numeric code otherwise, printing caught exceptions to standard error.
 */
package nl.calbetor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class NXmlHandler {
    public interface NXmlParserHandler{
        void onGetAttribute(Element root) throws Exception;
        void onSetAttribute(Element root) throws Exception;
    }
    public static final String def_charset="utf-8";
    /**
     * A null handler makes load and save return 10 without touching the file.
     */
    protected NXmlParserHandler handler;
    /**
     * Used only by save; load accepts whatever root the file has.
     */
    protected String  rootName;
    public NXmlHandler(String rootName,NXmlParserHandler handler){
        this.handler=handler;
        this.rootName=rootName;
    }

    public int load(String path){
        if(this.handler==null){return 10;}
        File f = new File(path);
        if(!f.exists()){
            return 11;
        }
        FileInputStream fis = null;
        try {
            // The size is cast to int and filled by a single read; if that read returns fewer
            // bytes, the method returns 12.
            int length=(int)f.length();
            fis = new FileInputStream(f);
            byte[] buffer=new byte[length];
            int len=fis.read(buffer);
            if(len!=length)return 12;
            // Because the bytes are decoded here, the file must be UTF-8; an encoding in the XML
            // declaration does not change how they are read.
            String data=new String(buffer,def_charset);
            SAXReader reader = new SAXReader();
            // 不解析外部实体和外部 DTD
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(data));
            Element root = doc.getRootElement();
            this.handler.onGetAttribute(root);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return 20;
        } catch (IOException ex) {
            ex.printStackTrace();
            return 21;
        } catch (DocumentException ex) {
            ex.printStackTrace();
            return 22;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return 23;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 24;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }
    public int save(String path){
        if(this.handler==null){return 10;}

        File f = new File(path);
        if(!f.exists()){
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(this.rootName);
            // Any exception from onSetAttribute happens before the output stream opens, so the
            // file is left untouched.
            this.handler.onSetAttribute(root);
            OutputFormat fs = OutputFormat.createPrettyPrint();
            fs.setEncoding(def_charset);
            fos = new FileOutputStream(path);
            XMLWriter xw = new XMLWriter(fos, fs);
            xw.write(doc);
            xw.close();
            return 0;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return 20;
        } catch (IOException ex) {
            ex.printStackTrace();
            return 21;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 22;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
