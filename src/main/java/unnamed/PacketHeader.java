package unnamed;

final class PacketHeader {
	int byte0;
	int byte1;
	int byte2;
	int byte3;
	int byte4;
	int byte5;
	int byte6;
	public PacketHeader(byte[] data, int offset) {
		this.byte0 = data[offset] & 0xFF;
		this.byte1 = data[offset + 1] & 0xFF;
		this.byte2 = data[offset + 2] & 0xFF;
		this.byte3 = data[offset + 3] & 0xFF;
		// Bytes 4 and 5 stay signed (-128..127). The others are masked to 0..255.
		this.byte4 = data[offset + 4];
		this.byte5 = data[offset + 5];
		this.byte6 = data[offset + 6] & 0xFF;
	}
}
