package unnamed;

/**
 * Contains methods that do nothing.
 */
public final class EmptyHooks
{
	private EmptyHooks()
	{
	}

	public static void noOpA()
	{
		// Intentionally empty
	}

	public static void noOpB()
	{
		// Intentionally empty
	}
}
