/*
 * Keeps named text values for the app under an alias. One shared instance, reached through
 * getInstance, opens the Android key store once and holds it in a static field. encryptAndStore
 * makes sure an RSA key pair exists for the alias and then hands the text to PreferenceStore.
 * readText tries to decrypt a file named after the alias with that key, and prefers a non-empty
 * value from PreferenceStore when there is one. Both paths also put the value into a static
 * in-memory map.
 */
package com.ixdevo.mydocpro.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    /**
     * Static and shared by all calls; set once by initKeyStore and never reset.
     */
    private static KeyStore keyStore;
    Cipher cipher;
    SecretKey secretKey;
    /**
     * Replaced on every getInstance call, so it holds the latest context passed in. createKeyPair
     * uses it for the pre-M key spec, and readDecryptedText uses it for the file path.
     */
    private static Context context;

    private static KeyStoreHelper instance = null;

    /**
     * Written by encryptAndStore and readText, the latter possibly with null.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    private KeyStoreHelper(Context context) {
        KeyStoreHelper.context = context;
    }

    /**
     * Creates the instance on the first call only, but overwrites the shared context and runs
     * initKeyStore on every call; after the first call initKeyStore does nothing.
     */
    public static KeyStoreHelper getInstance(Context context) {
        KeyStoreHelper.context = context;
        if (instance == null) {
            instance = new KeyStoreHelper(context);
        }
        if (cache == null) {
            cache = new HashMap<String, String>();
        }
        instance.initKeyStore();
        return instance;
    }

    private void putCache(String key, String value) {
        if (cache == null) {
            cache = new HashMap<String, String>();
        }
        cache.put(key, value);
    }

    /**
     * Writes input through PreferenceStore.putEncodedString under the alias and returns what that
     * call returns. A null input is stored as an empty string, and an exception yields an empty
     * string.
     */
    private synchronized String writeEncryptedText(String myAlias, String input) {

        LogUtils.logVerbose("MyDocKeyStore", "writeAsEncryptedText::" + myAlias);
        if (input == null) {
            input = "";
        }
        String value = "";
        try {
            value = PreferenceStore.getInstance(MyDocProApplication.getAppContext()).putEncodedString(myAlias, input);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logVerbose("MyDocKeyStore", "Exception::" + e);
        }
        return value;
    }

    /**
     * Does nothing when the alias already has an entry, so only the first store for an alias
     * generates a key. Algorithm and parameter errors become a RuntimeException; all other
     * exceptions are printed and ignored.
     */
    private synchronized void createKeyPair(String myAlias) {
        try {
            if (!keyStore.containsAlias(myAlias)) {
                KeyPairGenerator keyPairGenerator = null;
                KeyPair keyPair = null;
                // From API 23 the key is described by KeyGenParameterSpec: 2048-bit RSA for
                // encrypt and decrypt with PKCS#1 padding, the padding readDecryptedText's cipher
                // expects.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(myAlias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                            .setKeySize(2048)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();

                    keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(spec);
                    keyPair = keyPairGenerator.generateKeyPair();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    // On API 18 to 22 the older spec needs a self-signed certificate, here valid
                    // from now for one year with serial number 1.
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 1);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(myAlias)
                            .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(spec);
                    keyPair = keyPairGenerator.generateKeyPair();

                }
                // Below API 18 neither branch runs and keyPair stays null, which this log shows as
                // false.
                LogUtils.logVerbose("Activity", "got instance from the keystore" + (keyPair != null));

            }
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized String readDecryptedText(String myAlias) {
        String decryptedText = null;

        try {

            // A missing alias gives null and skips the file. An entry of another type fails the
            // cast, and the outer catch returns null without consulting PreferenceStore.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(myAlias, null);
            if (privateKeyEntry != null) {
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                LogUtils.logVerbose("MyDocKeyStore", "private key = " + privateKey.toString());

                if (myAlias != null) {
                    File savedFile = new File(getEncryptedFilePath(context, myAlias));
                    if (savedFile.exists()) {
                        // The buffer holds at most 1000 decrypted bytes. A longer file throws
                        // inside the inner try, and that catch leaves decryptedText null.
                        byte[] bytes = new byte[1000];
                        CipherInputStream cipherInputStream = null;
                        int i = 0;
                        try {
                            cipherInputStream = new CipherInputStream(new FileInputStream(savedFile), cipher);
                            while (true) {
                                int byteRead = cipherInputStream.read();
                                if (byteRead == -1) {
                                    break;
                                }
                                bytes[i] = (byte) byteRead;
                                i++;
                            }
                            decryptedText = new String(bytes, 0, i, "UTF-8");
                            LogUtils.logVerbose("MyDocKeyStore", "round tripped string length = " + decryptedText.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cipherInputStream != null) {
                                cipherInputStream.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logVerbose("MyDocKeyStore", "readAsDecryptedText Exception::" + e);
            return null;
        }

        // A value kept in the preference store takes precedence over the file content
        String preferenceValue = PreferenceStore.getInstance(MyDocProApplication.getAppContext()).getDecodedString(myAlias);
        // An empty or missing preference value falls back to the file result, which may be null.
        if (!TextUtils.isEmpty(preferenceValue)) {
            return preferenceValue;
        } else {
            return decryptedText;
        }
    }



    /**
     * The value is cached before the key pair is made and the text written, so it is in the map
     * even if the write fails.
     */
    public  String encryptAndStore(String inputAlias, String textToBeEncrypted) {
        putCache(inputAlias, textToBeEncrypted);
        createKeyPair(inputAlias);
        return writeEncryptedText(inputAlias, textToBeEncrypted);
    }

    /**
     * Reads through readDecryptedText and caches what it returns, null included.
     */
    public String readText(String inputAlias) {
        //retrieve and decrypt text from file and return it

        try {
            LogUtils.logVerbose("TAG", "Inside reading everything...." +keyStore.aliases().toString() );
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        String decryptedText = "";

        if (TextUtils.isEmpty(decryptedText)) {
            decryptedText = readDecryptedText(inputAlias);
            putCache(inputAlias, decryptedText);
        }

        return decryptedText;
    }



    private void initKeyStore() {

        try {
            // Only the first call loads the store. keyStore is assigned and loaded before the
            // cipher steps, so an exception from those steps is caught with the store already
            // usable, and later calls skip this block.
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                LogUtils.logVerbose("Activity", "got instance from the keystore" + (keyStore != null));

            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file lives directly in the app's files directory under the alias name; for example,
     * alias "token" gives "<filesDir>/token". A null context falls back to the application
     * context.
     */
    private static String getEncryptedFilePath(Context context, String alias) {
        LogUtils.logVerbose("contextis ==>",context + "<=====");

        if (context == null) {
            context = MyDocProApplication.getAppContext();
        }
        String filesDirectory = context.getFilesDir().getAbsolutePath();
        LogUtils.logVerbose("MyDocKeyStore", "filesDirectory = " + filesDirectory);
        String encryptedDataFilePath = filesDirectory + File.separator + alias ;
        LogUtils.logVerbose("MyDocKeyStore", "encryptedDataFilePath = " + encryptedDataFilePath);
        return encryptedDataFilePath;
    }


}
