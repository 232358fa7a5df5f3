/*
 * Plain holder for five text fields and one flag, with no behaviour.
 */
package unnamed;

public final class Record {
	public String text1;
	public String text2;
	public String text3;
	public String text4;
	public String text5;
	public boolean flag;
}
