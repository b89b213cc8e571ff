package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, over org.json.
 */
public final class JsonObject
{
	private final JSONObject object;

	public JsonObject()
	{
		this.object = new JSONObject();
	}

	public JsonObject(String text) throws JsonException
	{
		try
		{
			this.object = new JSONObject(text);
		} catch (JSONException e)
		{
			throw new JsonException(e.getMessage());
		}
	}

	private JsonObject(JSONObject object)
	{
		this.object = object;
	}

	public JsonObject put(String key, Object value) throws JsonException
	{
		try
		{
			this.object.put(key, value instanceof JsonObject ? ((JsonObject) value).object : value);
		} catch (JSONException e)
		{
			throw new JsonException(e.getMessage());
		}
		return this;
	}

	public Object get(String key) throws JsonException
	{
		try
		{
			return this.object.get(key);
		} catch (JSONException e)
		{
			throw new JsonException(e.getMessage());
		}
	}

	public JsonObject getObject(String key) throws JsonException
	{
		try
		{
			return new JsonObject(this.object.getJSONObject(key));
		} catch (JSONException e)
		{
			throw new JsonException(e.getMessage());
		}
	}

	public String toString()
	{
		return this.object.toString();
	}
}
