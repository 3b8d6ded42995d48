package unnamed;

// Simple mutable text holder.
final class TextHolder
{
	/**
	 * Null until assigned; read and written directly.
	 */
	public String text;
}
