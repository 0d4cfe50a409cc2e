/*
 * Stores preference values through a delegate SharedPreferences in obscured form and reads them
 * back. Writes go through the Editor that edit() returns. Its int, long and boolean puts turn the
 * value into decimal or "true"/"false" text, and all of them end in putString, which calls
 * obscure(). The typed getters call unobscure() and parse the text back. Both directions use the
 * same package-name key and the same xor(), which undoes itself, so a value reads back only under
 * the package name it was written with.
 */
package ObscuredSharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Preferences whose values are kept obscured in the delegate: the string form of each value is
 * XOR'd with a key made from the package name and stored as Base64. Keys stay plain.
 */
public class ObscuredSharedPreferences {

	private final SharedPreferences delegate;
	/**
	 * UTF-8 bytes of the package name, which xor() repeats over the value's bytes.
	 */
	private final byte[] key;

	public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
		this.delegate = delegate;
		this.key = context.getPackageName().getBytes(StandardCharsets.UTF_8);
	}

	public boolean getBoolean(String name, boolean defValue) {
		String value = unobscure(name);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	public int getInt(String name, int defValue) {
		String value = unobscure(name);
		// Integer.parseInt throws NumberFormatException when the stored text is not an int, for
		// example a value written with putBoolean.
		return value == null ? defValue : Integer.parseInt(value);
	}

	public long getLong(String name, long defValue) {
		String value = unobscure(name);
		return value == null ? defValue : Long.parseLong(value);
	}

	public String getString(String name, String defValue) {
		String value = unobscure(name);
		return value == null ? defValue : value;
	}

	public SharedPreferences.Editor edit() {
		return new Editor(delegate.edit());
	}

	/**
	 * XORs in place and returns the same array: byte i meets key[i % key.length], so with a 5-byte
	 * key byte 7 meets key[2]. Applying it twice gives the original bytes back.
	 */
	private byte[] xor(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= key[i % key.length];
		}
		return bytes;
	}

	private String obscure(String value) {
		return Base64.encodeToString(xor(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	/**
	 * Returns null only when the name has no stored string, which each getter turns into its
	 * default.
	 */
	private String unobscure(String name) {
		String stored = delegate.getString(name, null);
		if (stored == null) {
			return null;
		}
		return new String(xor(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	/**
	 * Obscures the values it is given; a null string removes the key, as a plain editor does.
	 */
	public class Editor implements SharedPreferences.Editor {
		private final SharedPreferences.Editor delegateEditor;

		Editor(SharedPreferences.Editor delegateEditor) {
			this.delegateEditor = delegateEditor;
		}

		@Override
		public SharedPreferences.Editor putString(String name, String value) {
			// Null passes through unobscured so that the delegate removes the key.
			delegateEditor.putString(name, value == null ? null : obscure(value));
			return this;
		}

		@Override
		public SharedPreferences.Editor putInt(String name, int value) {
			return putString(name, Integer.toString(value));
		}

		@Override
		public SharedPreferences.Editor putLong(String name, long value) {
			return putString(name, Long.toString(value));
		}

		@Override
		public SharedPreferences.Editor putBoolean(String name, boolean value) {
			return putString(name, Boolean.toString(value));
		}

		@Override
		public boolean commit() {
			return delegateEditor.commit();
		}

		@Override
		public SharedPreferences.Editor putStringSet(String name, Set<String> values) {
			// Sets and floats reach the delegate without obscuring, and this class has no getter
			// that reads them.
			delegateEditor.putStringSet(name, values);
			return this;
		}

		@Override
		public SharedPreferences.Editor putFloat(String name, float value) {
			delegateEditor.putFloat(name, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor remove(String name) {
			delegateEditor.remove(name);
			return this;
		}

		@Override
		public SharedPreferences.Editor clear() {
			delegateEditor.clear();
			return this;
		}

		@Override
		public void apply() {
			delegateEditor.apply();
		}
	}
}
