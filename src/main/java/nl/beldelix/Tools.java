/*
 * Static helpers create and measure directories, delete whole trees, make temporary files, run
 * shell commands, convert byte counts, validate phone numbers, emails and regex matches, and split
 * a byte into its set bits. Size and delete work through private recursive helpers that walk
 * File.listFiles. createTempFile relies on createDir returning 0 before it creates a file in a
 * directory that did not exist. Failures are reported through return codes, null or false, and
 * some also print a message, rather than throwing, except windowsExec, which passes IOException
 * and InterruptedException on.
 */
package nl.beldelix;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Pattern;

public class Tools {
    //创建目录
    public static int createDir(String destDirName)
    {
        File dir = new File(destDirName);
        // Returns 1 when the path already exists, as a file or a directory, 0 when mkdirs creates
        // it together with any missing parents, and -1 when it cannot.
        if (dir.exists())
            return 1;
        if (!destDirName.endsWith(File.separator))
            destDirName = destDirName + File.separator;
        if (dir.mkdirs())
            return 0;
        else
            return -1;
    }
    //计算目录所占空间大小
    public static long getDirectorySize(String directory)
    {
        File dir = new File(directory);
        // A missing path reports 0, the same as an empty directory.
        if (!dir.exists())
            return 0;
        return getDirectorySizeByFile(dir);
    }
    private static long getDirectorySizeByFile(File dir)
    {
        if (dir == null)
            return 0;
        long dirSize= 0;
        // Only regular files add their length; directories add nothing themselves, and a null
        // listFiles result counts as zero.
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (File temp:files)
                    dirSize += getDirectorySizeByFile(temp);
            }
        }
        else
            dirSize += dir.length();
        return dirSize;
    }
    //删除文件或目录
    public static boolean deleteFile(String path){
        File file = new File(path);
        // A path that is already absent counts as a successful delete.
        if (!file.exists())
            return true;
        return deleteFileByFd(file);
    }
    private static boolean deleteFileByFd(File file){
        if (file == null || !file.exists())
            return false;
        if (file.isDirectory()){ //递归删除子目录和文件
            File[] files = file.listFiles();
            if (files != null){
                // Children are removed first because File.delete only removes empty directories; a
                // child that fails leaves the parent non-empty, so the final delete returns false.
                for (File fd : files){
                    deleteFileByFd(fd);
                }
            }
        }
        //删除文件或空目录
        return file.delete();
    }

    //执行linux指令
    public static Object linuxExec(String cmd) {
        try {
            // Running through /bin/sh -c lets cmd use pipes, redirections and other shell syntax.
            String[] cmdArray = new String[]{"/bin/sh","-c",cmd};
            Process process = new ProcessBuilder(cmdArray)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Error output goes straight to this JVM's stderr and only stdout is captured; closing
            // stdin gives the child end of input at once.
            process.getOutputStream().close();
            StringBuffer sb = new StringBuffer();
            String line;
            try (LineNumberReader br = new LineNumberReader(new InputStreamReader(
                    process.getInputStream()))) {
                // Stdout is read to its end before waitFor, so the child cannot stall on a full
                // pipe; each line is echoed and stored with a newline.
                while ((line = br.readLine()) != null) {
                    System.out.println(line);
                    sb.append(line).append("\n");
                }
            }
            process.waitFor();
            // The captured output is returned as a String even when the exit code is non-zero,
            // while any exception yields null.
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //执行Windows指令
    public static boolean windowsExec(String cmd) throws IOException, InterruptedException {
        String os = System.getProperty("os.name");
        // Only these exact os.name values run the command; any other system returns false without
        // running it.
        if (     os.equalsIgnoreCase("windows XP")
                || os.equalsIgnoreCase("windows 2000")
                || os.equalsIgnoreCase("windows 2003")
                || os.equalsIgnoreCase("windows 7")
                )
        {
            Process p = Runtime.getRuntime().exec("cmd /c " + cmd);
            // True only for exit code zero; the child's output is not read.
            return p.waitFor() == 0;
        }
        return false;
    }
    /*
     * 创建临时文件
     * prefix 前缀(文件名前缀，字符类型)
     * suffix 后缀(文件名后缀，一般为扩展名)
     * dir （文件所在目录，若为null）则在操作系统默认的临时文件目地
     * return 返回文件的绝对路径
     */
    public static String createTempFile(String prefix, String suffix, String dirPath)
    {
        File file;
        if (dirPath == null){ //默认的临时文件目地
            try {
                file = File.createTempFile(prefix, suffix);
                return file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建临时文件失败！" + e.getMessage());
                return null;
            }
        }
        else {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // A missing directory is created first, and anything but 0 from createDir aborts
                // with null.
                if(createDir(dirPath) != 0){
                    System.out.println("创建临时文件失败，不能创建临时文件所在的目录！");
                    return null;
                }
            }
            try {
                file = File.createTempFile(prefix,suffix,dir);
                return file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建临时文件失败！" + e.getMessage());
                return null;
            }
        }
    }
    //转换成 G
    public static double toGb(long byteSize) {
        // Binary units: 1073741824 bytes gives 1.0; 1024 × 1024 × 1024 still fits in an int.
        return (double)byteSize / (1024 * 1024 * 1024);
    }
    //转换成 K
    public static double toKb(long byteSize) {
        return (double) byteSize / 1024;
    }
    //转成 M
    public static double toMb(long byteSize) {
        return (double) byteSize / (1024 * 1024);
    }
    public static boolean isMobile(String mobile)
    {
        DataValidate dv = new DataValidate();
        // The result comes entirely from DataValidate.IsPhone.
        return dv.IsPhone(mobile);
    }
    public static boolean isEmail(String email)
    {
        if (email == null || email.isEmpty())
            return false;
        // The address is lowercased first, so the rejected endings below match in any letter case
        // before the regex runs.
        email = email.toLowerCase();
        if (email.endsWith(".con"))
            return false;
        if (email.endsWith(".cm"))
            return false;
        if (email.endsWith("@gmial.com"))
            return false;
        if (email.endsWith("@gamil.com"))
            return false;
        if (email.endsWith("@gmai.com"))
            return false;
        // Word characters, optionally joined by -, + or ., then @, then a domain with at least one
        // dot; matches() requires the whole string to fit.
        String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        return Pattern.compile(pattern).matcher(email).matches();
    }
    //验证字符串是否符合指定的正则表达式
    public static boolean IsMatches(String reg,String str)
    {
        if (reg == null || reg.isEmpty())
            return false;
        if (str == null || str.isEmpty())
            return false;
        // Pattern.matches compiles reg on every call, needs the whole of str to match, and throws
        // PatternSyntaxException for an invalid reg.
        return Pattern.matches(reg,str);
    }
    //根据枚举值取出相应的位
    public static byte[] getEnumArray(byte enumValue){
        int[] val = BitConvert.getByteArray(enumValue);
        int iIndex = 0;
        byte[] selected = new byte[8];
        // Each entry of val equal to 1 at index i contributes the value 1 << i, in index order,
        // and both branches give the same value since 1 << 0 is 1; entries 1 at indexes 0 and 2
        // yield {1, 4}.
        for (int i = 0; i < val.length; i++) {
            if (val[i] == 1){
                if (i != 0)
                    selected[iIndex++] = (byte)(val[i] << i);
                else
                    selected[iIndex++] = (byte)val[i];
            }
        }
        // When no entry equals 1, the input byte comes back as the single element.
        if (iIndex == 0)  //不是枚举值返回当前值
            return new byte[]{enumValue};
        byte[] arr = new byte[iIndex];
        System.arraycopy(selected,0,arr,0,iIndex);
        return arr;
    }

    public static void main(String[] args){
        if (!Tools.deleteFile("D:\\dev\\sample\\java\\device.services\\sor_file"))
            System.out.println("delete fail");
    }
}
