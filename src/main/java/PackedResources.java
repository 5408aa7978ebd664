import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// Loads one packed resource file and reads the bytes of named entries in it.
public class PackedResources {
    /**
     * One sequential stream is kept open. readPos holds its absolute byte position, so entries
     * read in rising offset order reuse the stream without reopening it.
     */
    private DataInputStream stream;
    private String resourcePath = "";
    private String[] entryNames;
    private int[] entryOffsets;
    /**
     * Sizes are signed shorts, so one entry holds at most 32767 bytes.
     */
    private short[] entrySizes;
    private int readPos;


    public PackedResources() {
    }


    /**
     * The name gets ".png" and the index path gets ".bin". For example, ("a", "b") reads entry
     * "a.png" from "b.bin".
     */
    public Image loadImage(String name, String indexName) {
        loadIndex(indexName.concat(".bin"));
        byte[] b = readEntry(name.concat(".png"));
        return Image.createImage(b, 0, b.length);
    }


    /**
     * Calling again with the current path keeps the loaded index and stream.
     */
    public void loadIndex(String indexPath) {
// Don't reload if we're already set to this one.
        if (resourcePath.equals(indexPath)) return;
        try {
// Release last resource file.
            release(true);

// Load the given resource and the index.
            resourcePath = indexPath;
            // An image is created only to reach a class for getResourceAsStream().
            Image baseImage = Image.createImage(1, 1);
            // Get the input stream of found resource.
            stream = new DataInputStream(baseImage.getClass().getResourceAsStream(resourcePath));

// Read headerOffset
            short headerOffset = stream.readShort();
// Read entry count
            entryNames = new String[stream.readShort()];
// Allocate dependent arrays
            entryOffsets = new int[entryNames.length];
            entrySizes = new short[entryNames.length];

// Load all index entries.
            for (int i = 0; i < entryNames.length; i++) {
// Read entry's name.
                entryNames[i] = stream.readUTF();

// Read entry's offset in the file.
                entryOffsets[i] = stream.readInt() + headerOffset;

// Read entry's size.
                entrySizes[i] = stream.readShort();
            }

// The stream now stands at the end of the index.
            readPos = headerOffset;
        } catch (Exception e) {
            resourcePath = "";
        }
    }


    /**
     * Returns null for an unknown name. Offsets are absolute: with headerOffset 200 and a stored
     * offset of 50, the entry starts at byte 250.
     */
    public byte[] readEntry(String entryName) {
// Find the index of that resource in the arrays, if it exists.
        int i = 0;
        for (; i < entryNames.length; i++) {
            if (entryName.equals(entryNames[i])) break;
        }
        if (i >= entryNames.length) return null;

// If stream not inited, or if it was already read past our place, re-read from the beginning.
        if ((stream == null) || readPos > entryOffsets[i]) {
            // Passing false closes only the stream. The index arrays stay loaded for the lookup
            // below.
            release(false);
// An image is created only to reach a class for getResourceAsStream().
            Image baseImage = Image.createImage(1, 1);
            try {
// Obtain a new stream for the required resource within package.
                stream = new DataInputStream(baseImage.getClass().getResourceAsStream(resourcePath));
// Skip until the required resource.
                stream.skipBytes(entryOffsets[i]);
            } catch (Exception e) {
            }
// Otherwise the stream from before is still open, so just skip forward.
        } else {
// Skip forward to the entry. NOTE: Does not skip on backwards!
            if (readPos <= entryOffsets[i]) {
                try {
                    // Skip by the gap. With readPos 300 and an entry at 450, this skips 150 bytes.
                    stream.readFully(new byte[entryOffsets[i] - readPos]);
                } catch (Exception e) {
                }
            }
        }

// At this point, the stream should be exactly where we want it at the resource.

// Read as many bytes as the index gives for the entry.
        byte[] content = new byte[entrySizes[i]];
        try {
            // This blocks until the whole entry is read, or it fails at the end of the stream.
            stream.readFully(content);
        } catch (Exception e) {
        }

// Keep track where we are now in the data stream.
        readPos = entryOffsets[i] + entrySizes[i];

// Return read bytes.
        return content;
    }


    private void release(boolean freeAll) {
        if (resourcePath == null) return;
// Delete the index.
        if (freeAll) {
            // An empty path makes the next loadIndex call reload, whatever path it gets.
            resourcePath = "";
            entryNames = null;
            entryOffsets = null;
            entrySizes = null;
        }
// Close the stream to release some memory.
        try {
            // On the first load the stream is null. The exception from that is caught, and gc
            // still runs.
            stream.close();
            stream = null;
        } catch (Exception e) {
        }

// Request garbage collection.
        System.gc();
    }
}
