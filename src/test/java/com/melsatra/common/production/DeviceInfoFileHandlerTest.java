/*
 * Round-trips device records through DeviceInfoFileHandler. write() opens a file with a key
 * provider and the record class, and writes each record. Reading opens with a key provider and
 * calls read until it returns null. Opening for read fails with a different key pair and with an
 * unknown version on the first line.
 */
package com.melsatra.common.production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsatra.common.production.pojo.DevicePrivateInfo;
import com.melsatra.common.production.pojo.DevicePrivateInfoV2;
import com.netview.util.crypto.RSAKeyProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

public class DeviceInfoFileHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A fresh RSA key pair, handed out under any key name. */
    private static RSAKeyProvider newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair pair = generator.generateKeyPair();
        return new RSAKeyProvider() {
            public Key getKey(String keyName, boolean isPrivate) {
                return isPrivate ? pair.getPrivate() : pair.getPublic();
            }
        };
    }

    private File write(RSAKeyProvider keys, Object... records) {
        File file = new File(tmp.getRoot(), "devices.txt");
        DeviceInfoFileHandler out = new DeviceInfoFileHandler();
        // The record class comes from the first record, and the open and each write must succeed.
        assertTrue(out.openForWrite(file, keys, records[0].getClass()));
        for (Object record : records) {
            assertTrue(out.write(record));
        }
        out.close();
        return file;
    }

    @Test
    public void recordsWrittenReadBackWithTheKeyProvider() throws Exception {
        RSAKeyProvider keys = newKeys();
        DevicePrivateInfoV2[] records = new DevicePrivateInfoV2[3];
        for (int i = 0; i < records.length; i++) {
            records[i] = new DevicePrivateInfoV2();
            records[i].serialNumber = "NV10000" + i;
            records[i].key = "secret-" + i;
            records[i].mac = "00:1a:2b:3c:4d:5" + i;
        }
        File file = write(keys, (Object[]) records);

        DeviceInfoFileHandler in = new DeviceInfoFileHandler();
        assertTrue(in.openForRead(file, keys));
        for (DevicePrivateInfoV2 expected : records) {
            DevicePrivateInfoV2 got = (DevicePrivateInfoV2) in.read();
            assertEquals(expected.serialNumber, got.serialNumber);
            assertEquals(expected.key, got.key);
            assertEquals(expected.mac, got.mac);
        }
        // Once the three records have been read, read returns null.
        assertNull(in.read());
        in.close();
    }

    @Test
    public void versionPicksRecordTypeAndOnlyTheKeyPairAndKnownVersionsOpen() throws Exception {
        RSAKeyProvider keys = newKeys();
        DevicePrivateInfo record = new DevicePrivateInfo();
        record.serialNumber = "NV200001";
        record.key = "secret";
        File file = write(keys, record);

        // Keys from another newKeys() call cannot open the file.
        assertFalse(new DeviceInfoFileHandler().openForRead(file, newKeys()));
        DeviceInfoFileHandler in = new DeviceInfoFileHandler();
        assertTrue(in.openForRead(file, keys));
        assertEquals("NV200001", ((DevicePrivateInfo) in.read()).serialNumber);
        in.close();

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // A file of DevicePrivateInfo records starts with the line "1.0". Changing it to "2.0"
        // makes the file fail to open.
        assertEquals("1.0", lines.get(0));
        lines.set(0, "2.0");
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        assertFalse(new DeviceInfoFileHandler().openForRead(file, keys));
    }
}
