/*
 * Guesses a file's format from its leading bytes by hex-encoding them and matching the text
 * against a table of known prefixes keyed by extension. detectFromFile reads up to 50 bytes and
 * passes them to detectFromBytes, which returns the first matching key or null. appendExtension
 * builds on that to rename a file so it carries the detected key as a suffix. The table is filled
 * once by the static initializer and only read afterward.
 */
package com.dorveria.handshake.filetype;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileTypes {
    /**
     * Maps an extension key to the upper-case hex prefix that identifies it; a key may hold
     * several names, such as "xlsx.docx".
     */
    private final static Map<String, String> signatures;

    static {
        signatures = new HashMap<>();
        initSignatures();
    }

    private static void initSignatures() {
        signatures.put("zip", "504B0304");
        signatures.put("rar", "52617221");
        signatures.put("jpg", "FFD8FF");
        signatures.put("png", "89504E47");
        signatures.put("gif", "47494638");
        signatures.put("tif", "49492A00");
        signatures.put("bmp", "424D");
        signatures.put("dwg", "41433130");
        signatures.put("html", "68746D6C3E");
        signatures.put("rtf", "7B5C727466");
        signatures.put("xml", "3C3F786D6C");
        signatures.put("PSD", "38425053");
        signatures.put("eml", "44656C69766572792D646174653A");
        signatures.put("xlsx.docx", "504B030414000600080000002100");
        signatures.put("dbx", "CFAD12FEC5FD746F");
        signatures.put("pst", "2142444E");
        signatures.put("xls.doc", "D0CF11E0");
        signatures.put("mdb", "5374616E64617264204A");
        signatures.put("wpd", "FF575043");
        signatures.put("eps", "252150532D41646F6265");
        signatures.put("ps", "252150532D41646F6265");
        signatures.put("pdf", "255044462D312E");
        signatures.put("qdf", "AC9EBD8F");
        signatures.put("pwl", "E3828596");
        signatures.put("wav", "57415645");
        signatures.put("avi", "41564920");
        signatures.put("ram", "2E7261FD");
        signatures.put("rm", "2E524D46");
        signatures.put("mpg", "000001BA");
        signatures.put("mov", "6D6F6F76");
        signatures.put("asf", "3026B2758E66CF11");
        signatures.put("mid", "4D546864");
    }

    public static final String detectFromBytes(byte[] bytes) {
        String type = null;
        // If the bytes are null or empty, toHex returns null and this gives the text "null", which
        // matches no signature.
        // toHex writes lower case, so the text is upper-cased once before comparing. For example,
        // FF D8 FF E0 becomes "FFD8FFE0", which starts with "FFD8FF" and gives jpg.
        String filecode = String.valueOf(toHex(bytes)).toUpperCase();
        // HashMap iteration order is unspecified, so when prefixes overlap (zip and xlsx.docx, or
        // the identical eps and ps values) the key returned is whichever entry the loop reaches
        // first.
        for (Map.Entry<String, String> entry : signatures.entrySet()) {
            String value = entry.getValue();
            // A RIFF file (wav, avi) carries its form tag at byte 8, hex offset 16. A QuickTime
            // movie (mov) carries its first atom's tag after that atom's 4-byte size, at hex offset 8.
            if (filecode.startsWith(value)
                    || (filecode.startsWith("52494646") && filecode.startsWith(value, 16))
                    || ("mov".equals(entry.getKey()) && filecode.startsWith(value, 8))) {
                type = entry.getKey();
                break;
            }
        }
        return type;
    }

    public static final String detectFromFile(File file){
        String type = null;
        try (InputStream is = new FileInputStream(file)) {
            byte[] b = new byte[50];
            // read may fill fewer than 50 bytes and its count is not checked; unfilled slots stay
            // zero and are encoded as "00" at the end of the hex text.
            is.read(b);
            type = detectFromBytes(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return type;
    }

    private static final String toHex(byte[] bytes) {
        StringBuilder buili = new StringBuilder();
        if (bytes == null || bytes.length <= 0)
            return null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0..255, so (byte) 0xD8, which is -40, becomes 216
            // and prints as "d8" rather than a sign-extended value.
            int c = bytes[i] & 0xFF;
            String ins = Integer.toHexString(c);
            // Pads single-digit values so every byte takes two characters, e.g. 0x5 becomes "05";
            // the offsets 8 and 16 used in matching depend on this.
            if (ins.length() < 2) {
                buili.append(0);
            }
            buili.append(ins);
        }
        return buili.toString();
    }

    /**
     * Returns the original path when no type is found or the rename fails, otherwise the new
     * absolute path, e.g. "/tmp/a" holding PNG bytes becomes "/tmp/a.png".
     */
    public static String appendExtension(String srcPath) {
        File srcFile = new File(srcPath);
        String extension = detectFromFile(srcFile);
        if (extension == null) {
            return srcPath;
        }
        File dstFile = new File(srcPath + "." + extension);
        return srcFile.renameTo(dstFile) ? dstFile.getAbsolutePath() : srcPath;
    }
}
