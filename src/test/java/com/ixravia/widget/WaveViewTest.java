/*
 * Robolectric test of WaveView.setData's frame decoding, read back through the view's cur_saved_p,
 * cur_queue_p and data fields.
 */
package com.ixravia.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveViewTest {

	@Test
	public void aFrameIsSixDataBytesAndAMarkerThatRestoresBitSeven() {
		WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
		wave.WaveStop();
		wave.setData(new byte[] { 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, (byte) 0x85, 1, 2, 3, 4, 5, 6, (byte) 0x8A });
		assertEquals(2, wave.cur_saved_p);
		// Marker 0x85 sets bits 0 and 2, so 0x10 becomes 0x90 and 0x30 becomes 0xB0.
		assertEquals(0x90, wave.data[0][0][0]);
		assertEquals(0x20, wave.data[1][0][0]);
		assertEquals(0xB0, wave.data[2][0][0]);
		assertEquals(0x40, wave.data[3][0][0]);
		// Marker 0x8A sets bits 1 and 3, so 2 becomes 0x82 and 4 becomes 0x84 at frame index 1.
		assertEquals(0x82, wave.data[1][0][1]);
		assertEquals(0x84, wave.data[3][0][1]);

		// five or seven data bytes before a marker are no frame; fewer than nine bytes are ignored
		wave.setData(new byte[] { 1, 2, 3, 4, 5, (byte) 0x80, 1, 2, 3, 4, 5, 6, 7, (byte) 0x80 });
		wave.setData(new byte[] { 1, 2, 3, 4, 5, 6, (byte) 0x80 });
		assertEquals(2, wave.cur_saved_p);

		wave.setData(new byte[] { 9, 9, 9, 9, 0, 0, (byte) 0x80, 9, 9, 9, 9, 0, 0, (byte) 0x80 });
		// Two more valid frames wrap cur_saved_p back to 0 and advance cur_queue_p to 1.
		assertEquals(0, wave.cur_saved_p);
		assertEquals(1, wave.cur_queue_p);
	}
}
