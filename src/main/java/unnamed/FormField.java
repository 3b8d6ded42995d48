package unnamed;

import javax.microedition.lcdui.TextField;

// Text field of a remote page form that carries the name it is sent under.
final class FormField extends TextField
{
	private final String name;

	public FormField(String name, String label)
	{
		super(label, "", 256, TextField.ANY);
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public final String getValue()
	{
		return getString();
	}
}
