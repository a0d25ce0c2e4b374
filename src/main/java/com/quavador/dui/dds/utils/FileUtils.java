/*
 * Static helpers for copying a directory tree, deleting files or trees, and reading or writing
 * whole text files. Most methods catch their own exceptions and print them, and they report
 * failure through a boolean, a null, or partial content. readFileToString and writeStringToFile
 * are the only ones that throw IOException to the caller. closeQuietly is the shared way streams
 * are closed.
 */
package com.quavador.dui.dds.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Null entries are skipped, and an IOException from close is printed rather than thrown, so
     * the rest of the arguments are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
            } else
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     *  复制整个文件夹内容
     *  @param  oldPath String  原文件路径
     *  @param  newPath String  复制后路径
     *  @return  boolean
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        // Returns false only when an exception escapes the outer try, for example when oldPath
        // cannot be listed. An error copying a single file is printed and skipped, and true is
        // still returned.
        try {
            Log.i("FileUtil", "oldPath:" + oldPath + ";newPath:" + newPath);
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File a = null;
            a = new File(oldPath);
            if (a.isDirectory()) {
                Log.i("FileUtil", "oldPath is a directory");
            } else {
                // When oldPath is not a directory, a trailing "/" is appended and the path is
                // tried again before it is listed.
                oldPath+="/";
                a = new File(oldPath);
                Log.i("FileUtil", "oldPath is a directory"+" oldPath:"+oldPath+";a.isDirectory:"+a.isDirectory());
            }
            String[] file = a.list();

            for (int i = 0; i < file.length; i++) {
                Log.i("FileUtil", "file:" + file[i]);
                File temp = null;
                String separator = File.separator;
                // Avoids a doubled separator when oldPath already ends with one, for example "/a/"
                // plus "b" gives "/a/b".
                if (oldPath.endsWith(separator)) {
                    temp = new File(oldPath + file[i]);
                    Log.i("FileUtil", "temp1:" + temp);
                } else {
                    temp = new File(oldPath + separator + file[i]);
                    Log.i("FileUtil", "temp2:" + temp);
                }

                if (temp.isFile()) {//文件则进行复制
                    String filePath = newPath + "/" + (temp.getName()).toString();
                    Log.i("FileUtil", "new 3:" + filePath);
                    InputStream inStream = null;
                    FileOutputStream fs = null;
                    try {
                        inStream = new FileInputStream(temp);
                        fs = new FileOutputStream(filePath);
                        int byteread = 0;
                        byte[] buffer = new byte[16 * 1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(fs);
                        closeQuietly(inStream);
                    }
                } else if (temp.isDirectory()) {
                    //如果是子文件夹 ，递归拷贝
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                } else {
                    // Entries that are neither a regular file nor a directory are logged and not
                    // copied.
                    Log.w("FileUtil", "file type :" + temp.getPath());
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("copy 复制整个文件夹内容操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除递归
     * */
    public static boolean deleteRecursive(File fileOrDirectory) {
        // Returns true only if every child and the entry itself were deleted; a null argument
        // returns true. After a failure it still tries to delete the remaining children.
        boolean result = true;
        if (fileOrDirectory != null) {

            if (fileOrDirectory.isDirectory()) {
                for (String temp : fileOrDirectory.list()) {
                    if (deleteRecursive(new File(fileOrDirectory, temp))&&result) {
                        result = true;
                    }else {
                       result = false;
                    }
                }
                result = fileOrDirectory.delete() && result;
            } else {
                result = fileOrDirectory.delete();
            }
        }

        return result;
    }
    /**
     * 删除文件夹
     * */
    public static boolean deleteFolder(String folderPath) {
        // Always returns true, whatever was actually deleted. Subfolders are handled by recursion
        // before their parent is deleted.
        File file = new File(folderPath);
        if (!file.isDirectory()) { //如果不是文件夹则直接删除
            file.delete();
        } else {//文件夹则递归
            if (file.isDirectory()) {
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File delfile = new File(folderPath + "/" + filelist[i]);
                    if (!delfile.isDirectory()) { //如果不是文件夹则直接删除
                        delfile.delete();
                    } else if (delfile.isDirectory()) {
                        deleteFolder(folderPath + "/" + filelist[i]);
                    }
                }
                file.delete();//删除完里面的所有内容再删除文件夹
            }
        }
        return true;
    }
    /**
     * file to string
     * */
    public static String readFileToString(String filePath) throws IOException {
        // Every line, including the last one, gets "\n" appended, so "a\nb" reads as "a\nb\n".
        StringBuffer fileData = new StringBuffer();
        InputStream in = new FileInputStream(filePath);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                fileData.append(line);
                fileData.append("\n");

            }
        } finally {
            reader.close();
            in.close();
        }
        return fileData.toString();
    }

    /**
     * readFileContent
     */
    public static String readFileContent(String file) {
        // Returns null for a missing path or one that is not a regular file. Lines are
        // concatenated with no separator. A read error is printed, and whatever was read before it
        // is returned.
        File f = new File(file);
        if (!f.exists() || !f.isFile()) return null;

        FileReader reader = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new FileReader(f);
            br = new BufferedReader(reader);
            String data = null;
            while ((data = br.readLine()) != null) {
                sb.append(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * writeStringToFile
     */
    public static void writeStringToFile(String source, String destinationPath) throws IOException {
        // Uses the default charset and overwrites any existing file. Exceptions are printed and
        // thrown on.
        FileOutputStream fileOutput = null;
        try{
            fileOutput = new FileOutputStream(destinationPath);
            fileOutput.write(source.getBytes());
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        } finally {
            closeQuietly(fileOutput);
        }
    }
}
