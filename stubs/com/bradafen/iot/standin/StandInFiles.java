/*
 * Stand-in, not the real cloud's files: the plain files that the cloud server stand-in serves by
 * GET, made at run time: one-colour PNG pictures (model photos, logos, a drive image), the two
 * clause PDFs (written with iText), the update manifest app.xml (written with the project's own
 * ApplicationManifest) and the small package it names.
 */
package com.bradafen.iot.standin;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.beldelix.EncoderHandler;
import nl.melvono.update.ApplicationInfo;
import nl.melvono.update.ApplicationManifest;

class StandInFiles {

    /** A width x height picture of one colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write("PNG\r\n\u001a\n".getBytes(StandardCharsets.US_ASCII), 0, 7);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int32(header, width);
        int32(header, height);
        header.write(8);   // bits per channel
        header.write(2);   // RGB
        header.write(0);
        header.write(0);
        header.write(0);
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        int32(out, data.length);
        out.write(name, 0, name.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write((value >> 24) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    /** A one-page PDF with a title and its text. */
    static byte[] pdf(String title, String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.addTitle(title);
            document.add(new Paragraph(title));
            document.add(new Paragraph(text));
            document.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package a release names: a small zip standing in for the installable file. */
    static byte[] updatePackage(String versionName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("release.txt"));
                zip.write(("stand-in release " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** app.xml of one "app" entry for the package's bytes, in ApplicationManifest's own format. */
    static byte[] manifest(String versionName, int versionCode, String relativePath, String packageFileName, byte[] packageData) {
        ApplicationInfo info = new ApplicationInfo();
        info.setName("app");
        info.setVersionName(versionName);
        info.setVersionCode(versionCode);
        info.setRelativePath(relativePath);
        info.setUpdateTime(new Date());
        info.setPackageFileName(packageFileName);
        info.setHashCode(EncoderHandler.md5ByBuffer(packageData));
        ApplicationManifest manifest = new ApplicationManifest();
        manifest.addApplicationInfo(info);
        File file = null;
        try {
            file = File.createTempFile("app", ".xml");
            if (manifest.save(file.getPath()) != 0) {
                throw new IllegalStateException("app.xml not written");
            }
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
