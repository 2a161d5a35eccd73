/*
 * Moves the values of an Attachment subclass's public @Key fields through the inherited extra
 * Bundle, so subclasses can cross a Parcel next to id and targetId. When a class is set,
 * writeToParcel first runs putExtraInfo, which copies each annotated field into the bundle under
 * the annotation's name. The Parcel constructor and CREATOR rebuild a base Attachment with mClazz
 * null, so the receiver calls loadToObject with the subclass to create a filled instance. Adding a
 * field type means handling it in both reflective methods.
 */
package com.htc.sphere.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class defines the attachment data for {@link Feed}.
 * 
 * An attachment is additional information for a {@link Feed}, such as the picture for a {@link Feed}.
 */
public class Attachment extends Extra implements Parcelable {

	private static final String LOG_TAG = Attachment.class.getSimpleName();

	/**
	 * Attachment's unique identification
	 */
	@Entry.PrimaryKey
	public String id;

	/**
	 * The target of the attached profile
	 */
	public String targetId;

	Class<? extends Attachment> mClazz;

	public Attachment(Class<? extends Attachment> clazz) {
		super();
		mClazz = clazz;
	}

	/**
	 * Reads back in the order writeToParcel wrote: id, targetId, then the bundle. The Attachment
	 * class loader lets Parcelable values inside the bundle, such as a Profile, be rebuilt.
	 */
	public Attachment(Parcel source) {
		id = source.readString();
		targetId = source.readString();
		setExtra(source.readBundle(Attachment.class.getClassLoader()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(targetId);
		// Copies the @Key fields into the extra bundle first when the class is known, so the
		// written bundle carries their current values as well as any other extras.
		if (mClazz != null) {
			putExtraInfo();
		}
		dest.writeBundle(getExtra());
	}

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		public Attachment createFromParcel(Parcel source) {
			return new Attachment(source);
		}

		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	public void putExtraInfo() {
		// getFields returns only public fields, inherited ones included, so a @Key field that is
		// not public is neither written nor read. field.get(this) needs this object to be an
		// instance of mClazz.
		Field[] fields = mClazz.getFields();
		for (Field field : fields) {
			Class<?> fieldType = field.getType();

			Key info = field.getAnnotation(Key.class);

			if (info == null) continue;

			try {
				Log.d(LOG_TAG, "put " + field.getName() + field.get(this));

				if (fieldType == String.class) {
					getExtra().putString(info.value(), (String) field.get(this));
				} else if (fieldType == boolean.class) {
					getExtra().putBoolean(info.value(), field.getBoolean(this));
				} else if (fieldType == short.class) {
					getExtra().putShort(info.value(), field.getShort(this));
				} else if (fieldType == int.class) {
					getExtra().putInt(info.value(), field.getInt(this));
				} else if (fieldType == long.class) {
					getExtra().putLong(info.value(), field.getLong(this));
				} else if (fieldType == float.class) {
					getExtra().putFloat(info.value(), field.getFloat(this));
				} else if (fieldType == double.class) {
					getExtra().putDouble(info.value(), field.getDouble(this));
				} else if (fieldType == byte[].class) {
					getExtra().putByteArray(info.value(), (byte[]) field.get(this));
				} else {
					Object value = field.get(this);
					// notNull is checked only here, so it takes effect for Profile fields. A null
					// String or byte[] is stored as null, and any other type is rejected just
					// below.
					if (info.notNull() && value == null) {
						throw new NullPointerException(field.getName() + " cann't be null");
					}

					if (fieldType == Profile.class)
						getExtra().putParcelable(info.value(), (Profile) value);
					else
						throw new IllegalArgumentException("Unsupported field type for column: "
								+ fieldType.getName());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public Attachment loadToObject(Class<? extends Attachment> clazz) {
		try {
			mClazz = clazz;
			// newInstance needs an accessible no-argument constructor on clazz. Without one, the
			// InstantiationException or IllegalAccessException is logged and null is returned.
			Attachment object = mClazz.newInstance();
			Field[] fields = mClazz.getFields();

			for (Field field : fields) {
				Class<?> fieldType = field.getType();

				Key info = field.getAnnotation(Key.class);

				if (info == null) continue;

				// Missing keys give the Bundle defaults here; for example, an int field with no
				// stored value becomes 0 and a boolean becomes false.
				if (fieldType == boolean.class) {
					field.setBoolean(object, getExtra().getBoolean(info.value()));
				} else if (fieldType == short.class) {
					field.setShort(object, getExtra().getShort(info.value()));
				} else if (fieldType == int.class) {
					field.setInt(object, getExtra().getInt(info.value()));
				} else if (fieldType == long.class) {
					field.setLong(object, getExtra().getLong(info.value()));
				} else if (fieldType == float.class) {
					field.setFloat(object, getExtra().getFloat(info.value()));
				} else if (fieldType == double.class) {
					field.setDouble(object, getExtra().getDouble(info.value()));
				} else if (fieldType == byte[].class) {
					field.set(object, getExtra().getByteArray(info.value()));
				} else {
					// String, Profile and other object fields take the stored value as is, or null
					// when the key is absent. A stored value of another type makes field.set throw
					// IllegalArgumentException.
					field.set(object, getExtraValue(info.value()));
				}

				// Removing each claimed key leaves this object's bundle with only the entries that
				// no @Key field used.
				getExtra().remove(info.value());
			}
			object.id = id;
			return object;
		} catch (InstantiationException e) {
			Log.e(LOG_TAG, "InstantiationException", e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "InstantiationException", e);
		}

		return null;
	}

	/**
	 * Creates an empty list of attachments
	 */
	public static List<Attachment> convertToList() {
		return new ArrayList<Attachment>();
	}

	/**
	 * Runtime retention lets getAnnotation find this marker during reflection.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Key {
		/** Attachment data name*/
		public String value();

		/**
		 * Don't let data save null values<br>
		 * Warning: If this is True and the data is null, a NullPointerException will be throw
		 */
		public boolean notNull() default false;
	}

	public String[] getModifiableKey() {
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public Class<? extends Attachment> getClazz() {
		return mClazz;
	}

	public void setClazz(Class<? extends Attachment> mClazz) {
		this.mClazz = mClazz;
	}
}
