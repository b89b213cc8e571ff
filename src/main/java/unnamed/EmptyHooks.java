package unnamed;

/**
 * Trace and debug logging hooks; they log nothing in this build.
 */
public final class EmptyHooks
{
	/**
	 * Only static hooks; no instances.
	 */
	private EmptyHooks()
	{
	}

	public static void trace()
	{
		// Intentionally empty
	}

	public static void debug()
	{
		// Intentionally empty
	}
}
