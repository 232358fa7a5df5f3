/*
 * Decodes seven consecutive bytes starting at offset into position, size, offset and advance
 * fields; offset plus six must lie inside data.
 */
package unnamed;

final class PacketHeader {
	int x;
	int y;
	int width;
	int height;
	int offsetX;
	int offsetY;
	int advance;
	public PacketHeader(byte[] data, int offset) {
		this.x = data[offset] & 0xFF;
		this.y = data[offset + 1] & 0xFF;
		this.width = data[offset + 2] & 0xFF;
		this.height = data[offset + 3] & 0xFF;
		// The offsets stay signed (-128..127). The others are masked to 0..255.
		this.offsetX = data[offset + 4];
		this.offsetY = data[offset + 5];
		this.advance = data[offset + 6] & 0xFF;
	}
}
