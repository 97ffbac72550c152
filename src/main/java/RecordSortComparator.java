/*
 * Sorts stored score records for an RMS enumeration. compare skips each record's UTF name, reads
 * the int points after it, and ranks higher points first.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders the score records that GameScreen.saveScore writes, writeUTF(name) followed by
 * writeInt(points), with more points first.
 */
public final class RecordSortComparator implements RecordComparator
{
	public final int compare(byte[] rec1, byte[] rec2)
	{
		int points1 = 0, points2 = 0;
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec1));
			in.readUTF(); points1 = in.readInt(); in.close();
			in = new DataInputStream(new ByteArrayInputStream(rec2));
			in.readUTF(); points2 = in.readInt(); in.close();
		}
		catch (IOException e) { e.printStackTrace(); }
		// A record that cannot be read keeps 0 points. For 90 against 50, PRECEDES puts the 90
		// record first.
		if(points1 > points2) return PRECEDES;
		if(points1 < points2) return FOLLOWS;
		return EQUIVALENT;
	}
}
