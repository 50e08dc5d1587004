/*
 * Compresses and decompresses data in the zlib format using java.util.zip, either as raw bytes or
 * as UTF-8 text. The string methods wrap the byte methods, and decompress reverses compress.
 */
package net.obrilin.inspect.Utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {

    public static byte[] compress(byte[] sourceTxt){
        Deflater deflater = new Deflater();
        // The whole input is supplied at once and finish marks its end, so deflate keeps producing
        // output until finished becomes true.
        deflater.setInput(sourceTxt);
        deflater.finish();
        // Output is gathered in 32767-byte chunks until the deflater reports the stream is
        // finished.
        byte[] buf = new byte[32767];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!deflater.finished()) {
            int i = deflater.deflate(buf);
            out.write(buf, 0, i);
        }
        // end releases the deflater's native memory, and the object cannot be used after this
        // call.
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] compress(String textToCompress){
        byte[] result = null;
        try {
            // Java always supports UTF-8, so the null result after the catch is not expected in
            // practice.
            result = compress(textToCompress.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decompress(byte[] result){
        Inflater inflater = new Inflater();
        inflater.setInput(result, 0, result.length);
        List<Byte> outputBytes = new ArrayList<>();
        byte[] resultFinal = null;

        try {
            // Loops until the inflater reaches the end of the stream. Each chunk is as large as the
            // compressed input, so the output is gathered across several passes.
            while (!inflater.finished()) {
                // Example: 100 compressed bytes that expand to 1000 bytes are read in 100-byte
                // chunks, which takes about ten passes.
                byte[] tmp = new byte[result.length];
                int decompressed = inflater.inflate(tmp);
                // With truncated input this break ends the loop and keeps the bytes gathered so
                // far; without it the loop would spin, because inflate keeps returning 0.
                if (decompressed == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                for (int i = 0; i < decompressed; i++) {
                    outputBytes.add(tmp[i]);
                }
            }
            // Each byte was boxed into the list, and here it is copied back one at a time into the
            // result array.
            resultFinal = new byte[outputBytes.size()];
            for (int i = 0; i < resultFinal.length; i++) {
                resultFinal[i] = outputBytes.get(i);
            }
        } catch (DataFormatException e) {
            // Corrupt data leaves resultFinal null, and decompress returns that null.
            e.printStackTrace();
        }

        inflater.end();
        return resultFinal;
    }

    public static String decompressToString(byte[] result){
        String returnString = null;
        byte[] decompressed = decompress(result);

        try {
            // If decompress returned null, decompressed.length throws NullPointerException here.
            returnString = new String(decompressed, 0, decompressed.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnString;
    }

}
