package unnamed;

public final class Stats
{
	private LanguageName value;

	public Stats()
	{
		value = new LanguageName();
	}

	public Stats(LanguageName initial) { value = new LanguageName(initial); }

	public final String toString()
	{
		return LanguageName.languageName(value);
	}

	public static final LanguageName ZERO = new LanguageName(0);

	/**
	 * These instances are built and thrown away, so only their constructor side effects remain.
	 */
	static
	{
		new LanguageName(1);
		new LanguageName(2);
		new LanguageName(3);
		new LanguageName(4);
		new LanguageName(5);
	}
}
