/*
 * Wraps its own LanguageName instance, copied from the given one, and renders it as text through
 * LanguageName.languageName.
 */
package unnamed;

public final class Language
{
	private LanguageName value;

	public Language()
	{
		value = new LanguageName();
	}

	public Language(LanguageName initial) { value = new LanguageName(initial); }

	public final String toString()
	{
		return LanguageName.languageName(value);
	}

	public static final LanguageName ENGLISH = new LanguageName(0);

	static
	{
		new LanguageName(1);
		new LanguageName(2);
		new LanguageName(3);
		new LanguageName(4);
		new LanguageName(5);
	}
}
