package unnamed;

/**
 * A JSON text that could not be read, or a member that is missing.
 */
public class JsonException extends Exception
{
	public JsonException(String message)
	{
		super(message);
	}
}
