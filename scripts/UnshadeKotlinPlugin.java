import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The Maven-published kotlin-android-extensions compiler plugin is built for kotlin-compiler-embeddable, in which
 * IntelliJ's classes live under org.jetbrains.kotlin.com.intellij. kotlin-maven-plugin runs the plain kotlin-compiler
 * (com.intellij), so the plugin fails with "... is not compatible with this version of compiler".
 * This rewrites every constant-pool UTF-8 entry of every class (class names, descriptors, signatures, strings)
 * from the shaded prefix to the plain one. Plain JDK, run as: java UnshadeKotlinPlugin.java in.jar out.jar
 * With more arguments "from=to", those prefixes are rewritten instead (each in its '/' and its '.' form): the
 * android-prepare script uses this as a small Jetifier for the libraries still built on the support library.
 */
public class UnshadeKotlinPlugin {
    private static String[][] MAP = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."},
    };

    public static void main(String[] args) throws IOException {
        if (args.length > 2) {
            MAP = new String[(args.length - 2) * 2][];
            for (int i = 2; i < args.length; i++) {
                String[] pair = args[i].split("=", 2);
                MAP[(i - 2) * 2] = pair;
                MAP[(i - 2) * 2 + 1] = new String[] {pair[0].replace('/', '.'), pair[1].replace('/', '.')};
            }
        }
        int changedClasses = 0;
        try (ZipFile in = new ZipFile(args[0]);
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(entry)) { data = is.readAllBytes(); }
                if (entry.getName().endsWith(".class")) {
                    byte[] rewritten = rewriteClass(data);
                    if (rewritten != data) changedClasses++;
                    data = rewritten;
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        System.out.println("[unshade] " + args[1] + ": " + changedClasses + " classes rewritten");
    }

    private static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + 256);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());          // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: { // Utf8
                    String s = in.readUTF();
                    String r = s;
                    for (String[] m : MAP) r = r.replace(m[0], m[1]);
                    if (!r.equals(s)) changed = true;
                    out.writeUTF(r);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;                       // Integer, Float
                case 5: case 6: out.writeLong(in.readLong()); i++; break;               // Long, Double: two slots
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        if (!changed) return data;
        in.transferTo(out);                   // everything after the constant pool refers to it by index
        out.flush();
        return bytes.toByteArray();
    }
}
