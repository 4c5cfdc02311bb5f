/*
 * Loads, merges, saves and uploads vCard profiles. The user's own card is cached in profile and
 * kept in the app-private file 0.v, and other people's cards are kept in files named key.v.
 * loadProfile reads a card and can queue an HTTP request with its times. mergeProfile folds a
 * server reply into a loaded card, updates sync state or the photo cache, and writes the card
 * back. syncProfile stamps the own card, saves it and queues the upload.
 */
package im.gexin.talk.contact2;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.gexin.im.GexinMainService;

import im.gexin.talk.contact.VCard;
import im.gexin.talk.d.net.HttpTask;
import im.gexin.talk.protocol.cell.CellPacket;
import im.gexin.talk.protocol.cell.StatusPacket;
import im.gexin.talk.contacts.ContactSyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tina.core.contact.AvatarLoader;
import tina.core.contact.ContactBatch;
import tina.core.contact.ContactInfo;
import tina.core.contact.ContactLookupTask;
import tina.core.contact.RecordSyncer;
import tina.core.io.ByteCodec;

public class UserProfileStore {

	private GexinMainService service;
	private VCard profile;

	public UserProfileStore(GexinMainService service) {
		this.service = service;
	}

	public static String getDefaultFileName() {
		return Integer.toString(0).concat(".v");
	}

	public static String fileNameFor(String key) {
		return (key == null) ? null : key.concat(".v");
	}

	private static UserProfileStore instance;

	public static void init(GexinMainService s) {
		// Each call replaces the instance, which drops the own card cached in the old one.
		instance = new UserProfileStore(s);
	}

	public static UserProfileStore getInstance() {
		return instance;
	}

	/**
	 * Opening in private mode replaces any old file. Returns false for a null value or path or on
	 * any failure, and the stream is closed either way.
	 */
	private boolean writeFile(String value, String filePath) {
		boolean b = false;
		if (value != null && filePath != null) {
			FileOutputStream out = null;
			try {
				out = this.service.openFileOutput(filePath, Context.MODE_PRIVATE);
				out.write(value.getBytes());
				out.flush();
				b = true;
			} catch (Exception e) {
				b = false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ie) {
						// do nothing
					}
				}
			}
		}
		return b;
	}

	/**
	 * Reads the whole file in 1 KB chunks, decodes it as UTF-8 and parses it. A missing file, a
	 * read error or a parse error all give null.
	 */
	private VCard readProfile(String filePath) {
		VCard userProfile = null;
		if (filePath != null) {
			FileInputStream in = null;
			ByteArrayOutputStream out = null;
			String strProfile = null;
			byte[] buf = new byte[1024];
			try {
				in = this.service.openFileInput(filePath);
				out = new ByteArrayOutputStream();
				int i = -1;
				while ((i = in.read(buf)) != -1) {
					out.write(buf, 0, i);
				}
				strProfile = new String(out.toByteArray(), "utf-8");
			} catch (IOException ie) {
				strProfile = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						// do nothing
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
						// do nothing
					}
				}
			}

			if (strProfile != null) {
				VCard p = new VCard();
				try {
					p.parse(strProfile);
					userProfile = p;
				} catch (Exception ie) {
					userProfile = null;
				}
			}
		}
		return userProfile;
	}

	/**
	 * Returns whatever is on disk, possibly null; a null key is my own card (the main profile). With
	 * no local copy, both times are sent as 0 and an empty VCard receives the reply.
	 */
	public VCard loadProfile(String fileKey, boolean fetchNow) {
		// A null key uses getProfile, which never returns null. The photo time sent comes from the
		// conversation store, not from the card.
		VCard ret = fileKey == null ? getProfile() : this.readProfile(fileNameFor(fileKey));

		if (fetchNow) {
			long mt = ret != null ? ret.modifyTime : 0;
			long pt = ret != null ? this.service.conversationStore
					.getPhotoTime(fileKey) : 0;
			String url = BasicDataManager.getVcardUrl(mt, pt);
			service.ioService.enqueue(new HttpTask(new CellPacket(url, fileKey,
					ret == null ? new VCard() : ret)), false, true);
		}
		return ret;
	}

	public boolean mergeProfile(VCard lastProfile, String fileKey, String data) {
		boolean b = false;
		// Returns true only when data parses. Null data or a null card returns false with nothing
		// changed, and an unparsable reply is recycled.
		if (data != null && lastProfile != null) {
			VCard serverProfile = new VCard();
			try {
				serverProfile.parse(data);
				b = true;
			} catch (Exception ex) {
				b = false;
			}
			if (b && serverProfile != null) {
				// Checked by identity before lastProfile may be replaced, so the own card keeps
				// its handling after the swap.
				boolean isMainProfile = lastProfile == profile;
				lastProfile.mobile = serverProfile.mobile;
				lastProfile.weibo = serverProfile.weibo;
				lastProfile.nickname = serverProfile.nickname;
				// With an image but no remote sync, the local card stays and takes the server
				// photo. With remote sync but no image, the server card wins and keeps the local
				// photo. With both, the server card wins whole. With neither, it wins unless the
				// local card is localOnly.
				if (serverProfile.remoteSynced || serverProfile.hasImage) {
					if (!serverProfile.remoteSynced && serverProfile.hasImage) {
						lastProfile.photo = serverProfile.photo;
						lastProfile.photoTime = serverProfile.photoTime;
					} else if (serverProfile.remoteSynced
							&& !serverProfile.hasImage) {
						serverProfile.photo = lastProfile.photo;
						serverProfile.photoTime = lastProfile.photoTime;
						lastProfile = serverProfile;
						if (isMainProfile) {
							profile = serverProfile;
						}
					} else if (serverProfile.remoteSynced
							&& serverProfile.hasImage) {
						lastProfile = serverProfile;
						if (isMainProfile) {
							profile = serverProfile;
						}
					}
				} else {
					if (!lastProfile.localOnly) {
						lastProfile = serverProfile;
						if (isMainProfile) {
							profile = serverProfile;
						}
					}
				}

				if (isMainProfile) {
					ArrayList<ContentValues> list = new ArrayList<ContentValues>(
							2);
					// Each stored time only moves forward. A stored 100 with a card time of 80
					// stays at 100, while 120 replaces it and adds a config row.
					long messageSyncTime = lastProfile.modifyTime;
					long contactSyncTime = lastProfile.photoTime;
					ContentValues cv = null;
					if (BasicDataManager.messageSyncTime < messageSyncTime) {
						BasicDataManager.messageSyncTime = messageSyncTime;						
						cv = service.dataStore.buildConfigValues(
								33, null,
								String.valueOf(BasicDataManager.messageSyncTime));
						list.add(cv);
					}

					if (BasicDataManager.contactSyncTime < contactSyncTime) {
						BasicDataManager.contactSyncTime = contactSyncTime;
						cv = service.dataStore.buildConfigValues(
								32, null,
								String.valueOf(BasicDataManager.contactSyncTime));
						list.add(cv);
					}

					if (profile.mobile != null && !profile.mobile.equals("")) {
						BasicDataManager.phoneNumber = profile.mobile;
					}

					// insertValues gets zero, one or two rows, one for each time that moved
					// forward. A null or empty mobile leaves the stored phone number as it was.
					service.dataStore
							.insertValues(list.toArray(new ContentValues[list
									.size()]));
					list = null;
				} else {
					// For other people's cards the photo is cached first, and the conversation's
					// photo time is updated only when caching returns true.
					if (cacheRecordImage(lastProfile, fileKey)) {
						service.conversationStore.setPhotoTime(fileKey,
								lastProfile.photoTime);
					}
				}

				// The card is written to its key's file, or to 0.v for a null key. For another
				// person's card with an image, the photo is decoded and saved under the key.
				String strProfile = null;
				try {
					strProfile = lastProfile.serialize(isMainProfile);
				} catch (Exception ex) {
					strProfile = null;
				}
				if (strProfile != null) {
					this.writeFile(
							strProfile,
							fileKey == null ? getDefaultFileName() : fileNameFor(fileKey));
					if (!isMainProfile && fileKey != null && lastProfile.hasImage) {
						byte[] imageData = null;
						try {
							imageData = ByteCodec.decode(lastProfile.photo.toCharArray(),0);
						} catch (RuntimeException ex) {
							imageData = null;
						}
						if (imageData != null) {
							ImageStorage.getInstance().saveImage(fileKey, imageData);
						}
						imageData = null;
					}
				}
				strProfile = null;
			} else if (serverProfile != null) {
				serverProfile.recycle();
				serverProfile = null;
			}
		}
		return b;
	}

	public boolean syncRecord(ContactInfo contactInfo)
			throws OperationApplicationException, RemoteException, IOException {
		boolean b = true;
		if (contactInfo != null) {
			// An existing raw contact gets syncType 0x4, and the first value of each phone row is
			// first removed from ContactRegistry; a new contact gets 0x2. A null contactInfo
			// returns true without writing.
			if (contactInfo.getRawContactId() > 0) {
				contactInfo.syncType = 0x4;
				for (int i = 0; i < contactInfo.phones.length; i++) {
					ContactRegistry cr = ContactRegistry.init(service);
					cr.removeKey(contactInfo.phones[i][0]);
				}
			} else {
				contactInfo.syncType = 0x2;
			}
			GexinMainService ctx = service;
			Account account = ContactSyncTask.getLocalContactsAccount(ctx);
			b = new RecordSyncer(ctx, contactInfo, account).writeRawContact();
		}
		return b;
	}

	public boolean cacheRecordImage(ContactInfo contactInfo, String fileKey) {
		boolean b = false;
		// True means both arguments were present and no exception was thrown, and a card without a
		// photo counts as success.
		if (contactInfo != null && fileKey != null) {
			b = true;
			try {
				if (contactInfo.photo != null) {
					byte[] imageData = ByteCodec.decode(contactInfo.photo.toCharArray(),0);
					ImageStorage.getInstance().saveImage(fileKey, imageData);
					imageData = null;
				}
			} catch (Exception ie) {
				b = contactInfo != null ? false : false;
			}
		}
		return b;
	}

	public boolean syncProfile(boolean updateImage) {
		// Works only on a card already in memory and does not read the file.
		if (profile == null)
			return false;
		profile.modifyTime = System.currentTimeMillis() / 1000;
		if (updateImage) {
			profile.photoTime = System.currentTimeMillis() / 1000;
		}

		String strProfile = null;
		try {
			strProfile = profile.serializeAll();
		} catch (Exception ex) {
			strProfile = null;
		}
		boolean writeResult = this.writeFile(strProfile, getDefaultFileName());

		// Upload happens only after the file is written. Without updateImage the uploaded text is
		// serialize(false) instead of the full form, and a serialization failure sends nothing.
		// The result reports the file write, not the upload.
		if (writeResult) {
			if (!updateImage) {
				try {
					strProfile = profile.serialize(false);
				} catch (Exception ex) {
					strProfile = null;
				}
			}
			if (strProfile != null) {
				service.dataStore.setBit6(false);
				service.ioService.enqueue(new HttpTask(new StatusPacket(strProfile)), false, true);
			}
		}

		return writeResult;
	}

	public VCard getProfile() {
		// Loaded lazily from 0.v, with an empty card as fallback, so this never returns null.
		if (profile == null) {
			profile = this.readProfile(getDefaultFileName());
			if (profile == null) {
				profile = new VCard();
			}
		}
		return profile;
	}

	public InputStream openImage(final String key) {
		return ImageStorage.getInstance().openImage(key);
	}

	public boolean resetProfile() {
		if (profile != null) {
			profile.recycle();
			profile = null;
		}
		profile = new VCard();
		return this.writeFile("", getDefaultFileName());
	}

	public final ContactInfo loadRecord(final String contactId) {
		ContactInfo ret = null;

		final GexinMainService service = this.service;
		final AvatarLoader al = AvatarLoader.getInstance();
		int lookupId = al.lookupRawContactId(service, contactId);

		// Only a positive raw contact id is looked up. The first contact of the loaded batch is
		// returned, or null if the batch is empty.
		if (lookupId > 0) {
			final ContactLookupTask task = new ContactLookupTask(service,
					new int[] { lookupId });
			ContactBatch batch = task.loadContacts();
			if (batch != null && batch.items != null && !batch.items.isEmpty()) {
				ret = (ContactInfo) batch.items.iterator().next();
				batch = null;
			}
		}

		return ret;
	}

	public int getLevel() {
		return getProfile().getCompleteness();
	}

	public String serializeProfile() {
		String strProfile = null;
		// Unlike getProfile, a missing or unreadable file gives null here instead of an empty
		// card, and a serialization failure also gives null.
		if (profile == null) {	
			profile = this.readProfile(getDefaultFileName());	
			if(profile==null){
				return null;
			}
		}	

		try {
			strProfile = profile.serializeAll();		
		} catch (Exception ex) {
			strProfile = null;
		}
		return strProfile;
	}
}
