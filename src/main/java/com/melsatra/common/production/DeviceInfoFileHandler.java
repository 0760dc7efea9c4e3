/*
 * Reads and writes a line-based device info file. Line one is the version, line two is a JSON
 * header whose crypto parameters are set with an RSA encryptor and read back with an RSA
 * decryptor, and each later line is one record encoded by DeviceInfoFactory. openForRead or
 * openForWrite must succeed first, because they set the reader or writer and the AES object that
 * read and write check. The version decides whether read builds DevicePrivateInfo or
 * DevicePrivateInfoV2 records. close releases whichever stream is held.
 */
package com.melsatra.common.production;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.netview.util.crypto.AESDecrypt;
import com.netview.util.crypto.AESEncrypt;
import com.netview.util.crypto.RSADecrypt;
import com.netview.util.crypto.RSAEncrypt;
import com.netview.util.crypto.RSAKeyProvider;
import com.melsatra.common.production.pojo.DeviceInfoFileCryptoParams;
import com.melsatra.common.production.pojo.DeviceInfoFileHeaderV1;
import com.melsatra.common.production.pojo.DevicePrivateInfo;
import com.melsatra.common.production.pojo.DevicePrivateInfoV2;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.Key;
import java.util.Calendar;

public class DeviceInfoFileHandler {
    // ********************************************************************************
    // *        constant
    // ********************************************************************************
    private static final String VERSION_1_0 = "1.0";
    /**
     * Version written when openForWrite is given DevicePrivateInfoV2; read then parses records as
     * that class.
     */
    private static final String VERSION_1_1 = "1.1";
    /**
     * Key name openForWrite asks the provider for, unless setEncryptPublicKeyName has replaced it.
     */
    private static final String DEFAULT_PUBLIC_RSAKEY_NAME = "default_production";
    
    // ********************************************************************************
    // *        fields
    // ********************************************************************************
    private File        file;
    /**
     * Set by openForRead and nulled by close; read returns null while it is null.
     */
    private BufferedReader br;
    /**
     * Set by openForWrite and nulled by close; write returns false while it is null.
     */
    private PrintWriter pw;
    
    /**
     * Starts as 1.0; openForRead replaces it with the file's first line, and read uses it to
     * choose the record class.
     */
    private String      fileVersion;
    private String      encryptKeyName;
    private DeviceInfoFileCryptoParams    cryptoParams;
    private DeviceInfoFileHeaderV1     fileHeader;
    private AESEncrypt          aesEncrypt;
    private AESDecrypt          aesDecrypt;

    // ********************************************************************************
    // *        constructor
    // ********************************************************************************
    public DeviceInfoFileHandler () {
        fileVersion = VERSION_1_0;
        encryptKeyName = DEFAULT_PUBLIC_RSAKEY_NAME;
    }

    // ********************************************************************************
    // *        public methods
    // ********************************************************************************
    public boolean openForRead (File inFile, RSAKeyProvider keyProvider) {
        
        // A missing file fails before any stream is opened, so nothing is left to close.
        if (inFile == null || !inFile.exists()) {
            return false;
        }
        
        file = inFile;
        
        try {
            br = new BufferedReader(new FileReader(file));
            // Only 1.0 and 1.1 are accepted; an empty file gives null here and fails.
            fileVersion = br.readLine();
            if (fileVersion == null || 
                !(fileVersion.equals(VERSION_1_0) || fileVersion.equals(VERSION_1_1))) {
                return false;
            }
            
            fileHeader = NVObjectMapperFactory .getObjectMapper().readValue(br.readLine(), DeviceInfoFileHeaderV1.class);
            
            if (fileHeader == null) {
                return false;
            }
            
            if (fileHeader.keyName == null || keyProvider == null) {
                return false;
            }
            
            // The second argument is the negation of the header's isPrivateKey flag, so a file
            // from openForWrite (flag false) is read with true, the counterpart of the false used
            // when writing.
            Key key = keyProvider.getKey(fileHeader.keyName, !fileHeader.isPrivateKey);
            if (key == null) {
                return false;
            }
            RSADecrypt rsaDecrypt = RSADecrypt.getInstance(key, !fileHeader.isPrivateKey);
            
            cryptoParams = fileHeader.getCryptoParams(rsaDecrypt);
            if (cryptoParams == null) {
                return false;
            }
            
            aesDecrypt = AESDecrypt.getInstance(
                    cryptoParams.getPassword(), 
                    cryptoParams.getSalt(), 
                    cryptoParams.getIV());

            // Success means aesDecrypt was built; the finally block uses the same test to decide
            // whether to close.
            return (aesDecrypt != null);
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A file that did not open is not left held open.
            if (aesDecrypt == null) {
                close();
            }
        }
        
        // Reached only after an I/O exception has been printed.
        return false;
    }
    
    /**
     * Replaces any existing file, makes fresh AES parameters, and writes the version and header
     * lines. recordType only picks the version: DevicePrivateInfoV2 gives 1.1, anything else 1.0.
     * keyprovider must not be null.
     */
    public boolean openForWrite (File outFile, RSAKeyProvider keyprovider, Class<?> recordType) {
        boolean result = false;
        
        if (outFile == null ) {
            return result;
        }
        
        // Any old file is removed first; if the new file cannot be created, false is returned
        // before a writer exists.
        if (outFile.exists()) {
            outFile.delete();
        }
        file = outFile;
        try {
            outFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        try {
            pw = new PrintWriter(new FileOutputStream(file));
            
            // Its password, salt and IV are copied into cryptoParams, which the header carries so
            // openForRead can rebuild the decryptor.
            aesEncrypt = AESEncrypt.getInstance();
            if (aesEncrypt == null) {
                return result;
            }
            
            cryptoParams = new DeviceInfoFileCryptoParams();
            cryptoParams.setPassword(aesEncrypt.getPassword());
            cryptoParams.setSalt(aesEncrypt.getSlat());
            cryptoParams.setIV(aesEncrypt.getIV());
            
            fileHeader = new DeviceInfoFileHeaderV1();
            fileHeader.createTime = Calendar.getInstance().getTime().toString();
            // Fetched with false, matching isPrivateKey = false below, which openForRead inverts
            // when it picks its key.
            Key key = keyprovider.getKey(encryptKeyName, false);
            RSAEncrypt rsaEncrypt = RSAEncrypt.getInstance(key, false);
            
            if (rsaEncrypt == null) {
                return result;
            }
            
            fileHeader.isPrivateKey = false;
            fileHeader.keyName = encryptKeyName;
            
            fileHeader.version = VERSION_1_0;
            if (recordType == DevicePrivateInfoV2.class) {
                fileHeader.version = VERSION_1_1;
            }
            fileHeader.setCryptoParams(cryptoParams, rsaEncrypt);
            
            // The version goes on line one and the header JSON on line two, the order openForRead
            // reads them in.
            pw.println(fileHeader.version);
            pw.println(NVObjectMapperFactory .getObjectMapper().writeValueAsString(fileHeader));
            pw.flush();
            
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Returns one record per call, and null at end of file, when not opened for reading, or when a
     * line fails to decode.
     */
    public Object read () {
        Object result = null;
        
        if (br == null || aesDecrypt == null) {
            return result;
        }
        
        try {
            String line = br.readLine();
            if (line == null) {
                return result;
            }
            
            // Example: a file whose first line is 1.1 yields DevicePrivateInfoV2 objects, and a
            // 1.0 file yields DevicePrivateInfo.
            Class<?> type = DevicePrivateInfo.class;
            if (fileVersion.equals(VERSION_1_1)) {
                type = DevicePrivateInfoV2.class;
            }
            result = DeviceInfoFactory .getInstance(line, aesDecrypt, type);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Any object is accepted; the file's version was already fixed by recordType in openForWrite.
     */
    public boolean write (Object obj) {
        boolean result = false;
        
        if (pw == null || aesEncrypt == null || obj == null) {
            return result;
        }
        
        String line = DeviceInfoFactory .getEncryptedString(obj, aesEncrypt);
        if (line == null) {
            return result;
        }
        
        pw.println(line);
        // Flushing each line puts the record in the file before the call returns.
        pw.flush();
        
        // PrintWriter keeps its errors: a lost line reports false.
        return !pw.checkError();
    }
    
    /**
     * Each stream is nulled after it closes without error, so a second call does nothing.
     */
    public void close () {
        if (br != null) {
            try {
                br.close();
                br = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if (pw != null) {
            pw.close();
            pw = null;
        }
    }
    
    /**
     * A null name is ignored, and a new name only affects later openForWrite calls.
     */
    public void setEncryptPublicKeyName (String keyName) {
        if (keyName != null) {
            encryptKeyName = keyName;
        }
    }
}
