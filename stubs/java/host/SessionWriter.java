// Stand-in for the publisher's output: writes a recorded session in the viewer's file formats
// (new layout, BuildNumber > 2317): the sessionedit.dat index; SC, Key and MKey files (header,
// transition byte, pointer block, then annotation block); slides, thumbnails, BaseImgs.dat;
// Capture.tpl; actions.xml, ClosedCaptions.xml, search.xml, notvisited.dat, Recorded.dat; the
// stand-in media file (its length in ms as text) and the pages of the viewer.
// Usage: SessionWriter <folder> [live]   writes the sample session there; live marks the class open (Open.dat).
package host;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

public class SessionWriter {
    public static final int W = 640, H = 480;
    public static final int FLAG_CLOSED = 0x02, FLAG_PNG = 0x10, FLAG_SR = 0x20;
    public static final int DATA_ANNOT = 0x01, DATA_POINTER = 0x02, DATA_POINTER_END = 0x04, DATA_TRANSITION = 0x08;

    /** One SC record. */
    public static class Record {
        public int time, slide, flags = FLAG_PNG, keyFrame, capture, transition = -1;
        /** Pointer items as {instructor time (> 0), x, y in 0..65535 canvas units}; null for no pointer block. */
        public int[][] pointer;
        public boolean pointerEnd;
        /** Annotation: 3 clears; 2 full or 1 delta draws the rectangle box in colour 1. */
        public int annotType = -1;
        public int[] box;
        public boolean compressed;

        public Record(int time, int slide) {
            this.time = time;
            this.slide = slide;
        }
    }

    public final File dir;
    public final File broadcast;
    public final Vector records = new Vector();
    public String actionsBody = "";
    public int mediaLength = 30000;
    /** The class status marker: Recorded.dat for a recorded session, Open.dat for a live one. */
    public String statusFile = "Recorded.dat";

    public SessionWriter(File dir) {
        this.dir = dir;
        broadcast = new File(dir, "broadcast");
        new File(broadcast, "twls1").mkdirs();
        new File(broadcast, "slides1").mkdirs();
        new File(broadcast, "thumbnails").mkdirs();
    }

    public Record add(Record r) {
        records.addElement(r);
        return r;
    }

    // ---- little-endian writing

    static class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            write(v & 0xFF);
            return this;
        }

        Out s16(int v) {
            return u8(v).u8(v >> 8);
        }

        Out s32(int v) {
            return s16(v).s16(v >> 16);
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }

    static Out header(int headerSize, int type, int version, int dataSize) {
        return new Out().s16(headerSize).u8(type).u8(version).s32(dataSize);
    }

    /** BMP RLE8, bottom-up: the outline of a box in palette index 1 over a w x h image. */
    static byte[] rleBox(int w, int h, int[] box) {
        Out o = new Out();
        for (int y = h - 1; y >= 0; y--) {
            if (y >= box[1] && y <= box[3]) {
                boolean edge = y == box[1] || y == box[3];
                int x = 0;
                if (box[0] > 0)
                    x = skip(o, box[0]);
                if (edge) {
                    x += run(o, box[2] - box[0] + 1, 1);
                } else {
                    x += run(o, 1, 1);
                    x += skip(o, box[2] - box[0] - 1);
                    x += run(o, 1, 1);
                }
            }
            o.u8(0).u8(0);
        }
        return o.u8(0).u8(1).toByteArray();
    }

    private static int run(Out o, int n, int idx) {
        for (int left = n; left > 0; left -= 255)
            o.u8(Math.min(255, left)).u8(idx);
        return n;
    }

    private static int skip(Out o, int n) {
        for (int left = n; left > 0; left -= 255)
            o.u8(0).u8(2).u8(Math.min(255, left)).u8(0);
        return n;
    }

    /** An annotation block (also the whole of a Key or MKey file). */
    static byte[] annotation(Record r, int w, int h) throws IOException {
        Out payload = new Out();
        if (r.annotType != 3) {
            byte[] rle = rleBox(w, h, r.box);
            payload.s32(rle.length).bytes(rle).s32(1).s32(r.box[0]).s32(r.box[1]).s32(r.box[2] + 1).s32(r.box[3] + 1);
        }
        Out body = new Out().u8(r.annotType).u8(r.compressed ? 2 : 0).s16(1).s32(r.time);
        if (r.compressed) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(payload.toByteArray());
            d.close();
            body.s32(payload.size()).bytes(z.toByteArray());
        } else {
            body.bytes(payload.toByteArray());
        }
        return header(r.compressed ? 20 : 16, 0x17, 1, body.size()).bytes(body.toByteArray()).toByteArray();
    }

    static byte[] scFile(Record r) throws IOException {
        int dataType = (r.annotType >= 0 ? DATA_ANNOT : 0) | (r.pointer != null ? DATA_POINTER : 0)
                | (r.pointerEnd ? DATA_POINTER_END : 0) | (r.transition >= 0 ? DATA_TRANSITION : 0);
        Out body = new Out().s32(r.time).s16(r.slide).u8(r.flags).s16(r.keyFrame).s16(r.capture).s16(dataType);
        if (r.transition >= 0)
            body.u8(r.transition);
        if (r.pointer != null || r.pointerEnd) {
            int[][] items = r.pointer != null ? r.pointer : new int[0][];
            Out tp = new Out().s16(items.length).s16(items.length > 0 ? items[items.length - 1][0] - items[0][0] : 0).u8(1).u8(5).s16(0);
            for (int i = 0; i < items.length; i++)
                tp.s32(items[i][0]).s16(items[i][1]).s16(items[i][2]);
            body.bytes(header(16, 0x21, 10, tp.size()).bytes(tp.toByteArray()).toByteArray());
        }
        if (r.annotType >= 0)
            body.bytes(annotation(r, W, H));
        return header(r.transition >= 0 ? 22 : 21, 0x17, 1, body.size()).bytes(body.toByteArray()).toByteArray();
    }

    /** A key frame: the annotations as they stand after SC<index>. */
    public void keyFrame(int index, int[] box, boolean thumbnail) throws IOException {
        Record k = new Record(((Record) records.elementAt(index - 1)).time, 0);
        k.annotType = 2;
        k.box = box;
        File twls = new File(broadcast, "twls1");
        Files.write(new File(twls, "Key" + index + ".rle").toPath(), annotation(k, W, H));
        if (thumbnail) {
            k.box = new int[] {box[0] / 5, box[1] / 5, box[2] / 5, box[3] / 5};
            Files.write(new File(twls, "MKey" + index + ".rle").toPath(), annotation(k, 128, 96));
        }
    }

    public static void image(File f, int w, int h, Color c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(img, "png", f);
    }

    static void text(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
    }

    /** Writes the SC files, the index and the data files of the records added so far. */
    public void write() throws IOException {
        Out index = new Out().s16(10).s16(17).s16(records.size()).s16(21).u8(0x17).u8(1);
        for (int i = 0; i < records.size(); i++) {
            Record r = (Record) records.elementAt(i);
            Files.write(new File(broadcast, "twls1/SC" + (i + 1) + ".rle").toPath(), scFile(r));
            int dataType = (r.annotType >= 0 ? DATA_ANNOT : 0) | (r.pointer != null ? DATA_POINTER : 0) | (r.pointerEnd ? DATA_POINTER_END : 0);
            index.s16(0).s32(r.time).s16(r.slide).u8(r.flags).s16(r.keyFrame).s16(r.capture).s16(dataType).s16(0);
            if (r.slide > 0 && !new File(broadcast, "slides1/Slide" + r.slide + ".png").exists()) {
                Color c = Color.getHSBColor(r.slide * 0.17f, 0.25f, 1f);
                image(new File(broadcast, "slides1/Slide" + r.slide + ".png"), W, H, c);
                image(new File(broadcast, "thumbnails/Slide" + r.slide + ".png"), 128, 96, c);
            }
        }
        Files.write(new File(broadcast, "sessionedit.dat").toPath(), index.toByteArray());
        text(new File(dir, "Capture.tpl"), "3\n255 255 255 255\n255 0 0\n0 0 255\n");
        text(new File(broadcast, statusFile), "1");
        text(new File(broadcast, "media.wmv"), String.valueOf(mediaLength));
        text(new File(broadcast, "actions.xml"), "<?xml version=\"1.0\"?>\n<ROOT>\n"
                + "<TARGET viewingWidth=\"640\" viewingHeight=\"480\" slideWidth=\"640\" slideHeight=\"480\" folderSuffix=\"1\" primary=\"1\"/>\n"
                + "<WMS NAME=\"mms://localhost/\"/>\n<QTS NAME=\"rtsp://localhost/\"/>\n<STRM NAME=\"media.wmv\" BW=\"28\" OPT=\"0\"/>\n<STRMQT NAME=\"media.wmv\" BW=\"28\" OPT=\"0\"/>\n"
                + actionsBody + "</ROOT>\n");
    }

    /** The sample session: slides with transitions, annotations, pointer moves, a capture, a quiz
     * slide, links, captions, bookmarks and a screen-recording segment. */
    public static SessionWriter sample(File dir) throws IOException {
        SessionWriter s = new SessionWriter(dir);
        Record r = s.add(new Record(0, 1));
        r.annotType = 3;
        r = s.add(new Record(2000, 1));
        r.pointer = new int[][] {{2000, 16000, 16000}, {2400, 24000, 20000}, {2800, 32000, 24000}};
        r = s.add(new Record(4000, 1));
        r.annotType = 2;
        r.box = new int[] {100, 100, 200, 150};
        r = s.add(new Record(6000, 2));
        r.transition = 15;
        r.keyFrame = 3;
        r.annotType = 3;
        r = s.add(new Record(8000, 2));
        r.keyFrame = 3;
        r.annotType = 1;
        r.compressed = true;
        r.box = new int[] {300, 200, 400, 260};
        r = s.add(new Record(10000, 2));
        r.keyFrame = 3;
        r.flags |= FLAG_SR;
        r = s.add(new Record(12000, 3));
        r.keyFrame = 3;
        r.transition = 1;
        r.annotType = 3;
        r = s.add(new Record(14000, 3));
        r.keyFrame = 3;
        r.capture = 1;
        r = s.add(new Record(16000, 4));
        r.keyFrame = 3;
        r.pointerEnd = true;
        r.transition = 15;
        r.annotType = 3;
        r = s.add(new Record(20000, 5));
        r.keyFrame = 3;
        r.annotType = 2;
        r.box = new int[] {50, 50, 590, 430};
        s.keyFrame(3, new int[] {100, 100, 200, 150}, true);
        s.keyFrame(1, new int[] {0, 0, 5, 5}, true);
        s.actionsBody = "<SC STARTTIME=\"10000\" LENGTH=\"3000\"><FILENAMEFILE1 Codec=\"MSS2\">screen1.wmv</FILENAMEFILE1></SC>\n"
                + "<URLS GoToMarkers=\"1\" L=\"1\" HL=\"1\" PL=\"1\" HPL=\"1\">\n"
                + "<URL Id=\"1\" StartTime=\"3000\" EndTime=\"-1\" State=\"continue\" TargetWindow=\"NewWindow\" TextToDisplay=\"Reference\" ShowInUrlList=\"1\" PermanentUrl=\"1\">http://127.0.0.1/ref.htm</URL>\n"
                + "<URL Id=\"2\" StartTime=\"7000\" EndTime=\"-1\" State=\"continue\" TargetWindow=\"SameWindow\" TextToDisplay=\"Same\" ShowInUrlList=\"1\" PermanentUrl=\"1\">same.htm</URL>\n"
                + "<URL Id=\"3\" StartTime=\"17000\" EndTime=\"-1\" State=\"pause\" TargetWindow=\"NewWindow\" TextToDisplay=\"Watch\" ShowInUrlList=\"0\" PermanentUrl=\"0\">watch.htm</URL>\n"
                + "<URL Id=\"4\" StartTime=\"4000\" EndTime=\"-1\" State=\"continue\" TargetWindow=\"NewWindow\" TextToDisplay=\"Notes\" ShowInUrlList=\"0\" PermanentUrl=\"0\">notes.htm</URL>\n"
                + "</URLS>\n"
                + "<Navigation><BM T=\"6000\" Z=\"6000\" S=\"1\" R=\"0\">Welcome</BM><BM T=\"12000\" Z=\"12000\" S=\"1\" R=\"0\">Second slide</BM>"
                + "<BM T=\"16000\" Z=\"16000\" S=\"1\" R=\"0\">Quiz</BM><BM T=\"20000\" Z=\"20000\" S=\"1\" R=\"0\">Fourth slide</BM></Navigation>\n"
                + "<SLIDE SLIDEID=\"3\"><PAUSE>1</PAUSE><ACTION><TEXT>Right</TEXT><LINK></LINK><FEEDBACK>1</FEEDBACK><CONTINUEPLAYBACK>1</CONTINUEPLAYBACK>"
                + "<RECT><LEFT>0</LEFT><TOP>0</TOP><WIDTH>32768</WIDTH><HEIGHT>32768</HEIGHT></RECT></ACTION></SLIDE>\n"
                + "<POLL SLIDEID=\"1\"><ACTION><ID>7</ID><TEXT>Yes</TEXT><RECT><LEFT>0</LEFT><TOP>0</TOP><WIDTH>32768</WIDTH><HEIGHT>32768</HEIGHT></RECT></ACTION></POLL>\n"
                + "<LiveData><Channel>class1</Channel></LiveData>\n"
                + "<Msgs><M S=\"Teacher\" V=\"Welcome\" T=\"1000\"/><M S=\"Ann\" V=\"Hello\" T=\"9000\"/></Msgs>\n"
                + "<Attendees><A N=\"Teacher\" T=\"0\" B=\"1\"/><A N=\"Ann\" T=\"5000\" B=\"1\"/></Attendees>\n";
        s.write();
        text(new File(s.broadcast, "screen1.wmv"), "3000");
        image(new File(dir, "instructor.png"), 160, 120, Color.darkGray);
        text(new File(s.broadcast, "ClosedCaptions.xml"), "<?xml version=\"1.0\"?>\n<ROOT><SYNC START=\"0\" END=\"5000\">Welcome%20to%20the%20class</SYNC>"
                + "<SYNC START=\"5000\" END=\"20000\">The%20second%20part</SYNC></ROOT>\n");
        text(new File(s.broadcast, "search.xml"), "<?xml version=\"1.0\"?>\n<ROOT><SLIDES><I T=\"7000\">Second slide title</I></SLIDES>"
                + "<NOTES><I T=\"12000\">Quiz notes</I></NOTES><SPEECH><I T=\"20\">spoken words</I></SPEECH></ROOT>\n");
        Out nv = new Out().u8(25).u8(3);
        for (int i = 1; i <= 5; i++)
            nv.s16(i).u8(1);
        Files.write(new File(s.broadcast, "notvisited.dat").toPath(), nv.toByteArray());
        Out base = new Out();
        base.write(new byte[] {0, 0, 0, 1, 0, 5, 0, 4});
        Files.write(new File(s.broadcast, "slides1/BaseImgs.dat").toPath(), base.toByteArray());
        return s;
    }

    /** Marks the class as open (live) instead of recorded. */
    public SessionWriter live() throws IOException {
        new File(broadcast, statusFile).delete();
        statusFile = "Open.dat";
        text(new File(broadcast, statusFile), "1");
        return this;
    }

    public static void main(String[] args) throws IOException {
        SessionWriter s = sample(new File(args[0]));
        if (args.length > 1 && args[1].equals("live"))
            s.live();
    }
}
