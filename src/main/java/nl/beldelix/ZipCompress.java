/*
 * Packs a file or a whole directory tree into one zip archive. zip opens the archive stream, wraps
 * it in a buffered stream and hands both to compress, which recurses through directories and names
 * each entry by joining names with "/" below the top-level name. All file bytes pass through the
 * shared buffer, which writes into whichever entry out last opened.
 */
package nl.beldelix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompress {
    /**
     * Both paths are set once by the constructor and read only by zip.
     */
    private String zipFileName; // 目的压缩文件名
    private String sourceFileName; // 源文件名

    // 构造函数，初始化数据成员
    public ZipCompress(String zipFileName, String sourceFileName) {
        super();
        this.zipFileName = zipFileName;
        this.sourceFileName = sourceFileName;
    }

    public void zip() throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
                zipFileName));
        // Bytes written to bo land in the current entry of out, so compress must always receive
        // this same pair of streams.
        BufferedOutputStream bo = new BufferedOutputStream(out);
        File file = new File(sourceFileName); // 源文件或者文件夹
        try {
            compress(out, bo, file, file.getName());
        } finally {
            // Closing bo flushes it and closes the zip stream inside it, which writes the
            // archive's closing directory.
            bo.close();
            out.close(); // 最后记得关闭流
        }
    }

    public void compress(ZipOutputStream out, BufferedOutputStream bo, File sourceFileName,
                         String base) throws Exception {
        // 如果路径为目录（文件夹）
        if (sourceFileName.isDirectory()) {
            //如果是目录形式,zipFileName也形成相同的目录结构
            // 取出文件夹中的文件（或子文件夹）
            File[] flist = sourceFileName.listFiles();
            if (flist.length == 0) {// 如果文件夹为空，则只需在目的地zip文件中写入一个目录进入
                // An empty directory is stored as an entry ending in "/" so it still appears in
                // the archive.
                out.putNextEntry(new ZipEntry(base + "/"));
            } else {// 如果文件夹不为空，则递归调用compress，文件夹中的每一个文件（或文件夹）进行压缩
                for (int i = 0; i < flist.length; i++) {
                    // Entry names accumulate: a source "d" holding "x/y.txt" gives the entry
                    // "d/x/y.txt".
                    compress(out, bo, flist[i], base + "/" + flist[i].getName());
                }
            }

        } else {//如果是文件形式，采用读取文件字节流的方式
            // 向zip输出流中添加一个zip实体，构造器中实体名称
            out.putNextEntry(new ZipEntry(base));
            // 创建FileInputStream对象
            FileInputStream fos = new FileInputStream(sourceFileName);
            BufferedInputStream bi = new BufferedInputStream(fos);
            // The flush after the loop matters because bytes still buffered would otherwise go
            // into the next entry once putNextEntry is called.
            try {
                int tag;
                // 开始读取该文件字节流
                while ((tag = bi.read()) != -1) {
                    bo.write(tag);
                }
                // 写入当前实体后再开始下一个实体
                bo.flush();
            } finally {
                // 关闭流
                bi.close();
                fos.close();
            }
        }
    }
    
    public static void main(String[] args)
    {
        //压缩路径及文件
        String compressFileName = String.format("%s%s", System.getProperty("java.io.tmpdir"),"user.zip");
        System.out.println(compressFileName);
        String sourceFileName = "D:\\sor_file\\3384e72e71e94de1ae43273079b23637\\188e2053-510e-48e4-9a68-61fcbfd429d3\\f79a1884-89ec-4f1e-9d12-a797db6e692c";
        ZipCompress zipCompress = new ZipCompress(compressFileName,sourceFileName);
        try {
            zipCompress.zip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
