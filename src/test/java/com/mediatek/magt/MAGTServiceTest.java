/*
 * Robolectric tests that drive MAGTService only through numbered method codes and then inspect the
 * client's state and what the LocalMagtService fake recorded. setUp binds a fresh fake with code
 * 1, and most tests then initialise with code 101. Return codes: 0 or a count means success, -2
 * means refused arguments or an unknown code, and -4 means an output array is too small. -6 means
 * there is no usable service: before binding, after binderDied or after code 102. -8 means a
 * refused license.
 */
package com.mediatek.magt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mediatek.magt.device.LocalMagtService;
import com.mediatek.magtlicense.AesEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MAGTServiceTest {
    private static final int[] NONE = {};
    private MAGTService client;
    private LocalMagtService service;

    @Before
    public void setUp() {
        // the system's part: it creates the app's providers at start
        Robolectric.setupContentProvider(MAGTInitProvider.class, "com.tencent.tmgp.osgame.MAGTInitProvider");
        client = new MAGTService();
        // true lets the client call this fake directly; false routes calls through
        // MagtServiceProxy, as remoteServiceIsCalledThroughTransact shows.
        service = new LocalMagtService(true);
        assertEquals(0, client.CallObjectMethod(1, NONE, new Object[] {service}));
    }

    /**
     * The 7 becomes MAGTInitProvider.code and license input, and the 60 becomes the target fps of
     * render thread 4321; the key travels in the object array.
     */
    private int init(byte[] key) {
        return client.CallObjectMethod(101, new int[] {1, 7, 60, 4321}, new Object[] {key});
    }

    @Test
    public void bindAndInitDerivesTheLicenseThroughTheNativeLibrary() throws Exception {
        assertEquals(0, init("plain-key".getBytes()));
        assertSame(client, MAGTInitProvider.client);
        assertEquals(7, MAGTInitProvider.code);
        SystemInit sent = service.inits.get(0);
        assertEquals(ProcessHandle.current().pid(), sent.pid);
        assertTrue(sent.tid > 0);
        assertEquals(4321, sent.render_tid);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.packageName);
        assertEquals(2, sent.featureInst);
        // The first 16 license bytes are the MD5 of AesEncryptor.encrypt(7) followed by the
        // package name's bytes.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(AesEncryptor.encrypt(7));
        md5.update(sent.packageName.getBytes());
        assertArrayEquals(md5.digest(), Arrays.copyOf(sent.appLicense, 16));
        assertEquals(20, sent.appLicense.length);
        assertEquals(60, (int) service.targetFps.get(4321));
    }

    @Test
    public void licenseHeaderWithAWrongDigestOrNoServiceIsRefused() {
        // A 36-byte buffer whose four leading bytes checkLicense recognises as a header, returning
        // 1. The zeros after the header do not match, so init refuses the key with -8.
        byte[] forged = new byte[36];
        forged[0] = 65;
        forged[1] = 76;
        forged[2] = 64;
        forged[3] = 123;
        assertEquals(1, MAGTService.checkLicense(forged));
        assertEquals(-8, init(forged));
        // A 19-byte copy gets -1, and so does the changed first byte; a key with no header lets
        // init derive the license and succeed.
        assertEquals(-1, MAGTService.checkLicense(Arrays.copyOf(forged, 19)));
        forged[0] = 66;
        assertEquals(-1, MAGTService.checkLicense(forged));
        assertEquals("no header goes on to the derivation", 0, init(forged));
        // A null key succeeds elsewhere, so this -6 comes from the unbound client.
        assertEquals(-6, new MAGTService().CallObjectMethod(101, new int[] {1, 7, 60, 1}, new Object[] {null}));
    }

    @Test
    public void settingsReachTheServiceAndShortArgumentsAreRefused() {
        init(null);
        // Code 3 takes a count and that many id/value pairs. Code 4 then moves 11 from 2 to 5, and
        // 104 adds 12, so all three ids end up in the service.
        assertEquals(0, client.CallObjectMethod(3, new int[] {2}, new Object[] {new int[] {10, 1, 11, 2}}));
        assertEquals(0, client.CallObjectMethod(4, new int[] {1}, new Object[] {new int[] {11, 5}}));
        assertEquals(0, client.CallObjectMethod(104, new int[] {1}, new Object[] {new GameConfig[] {new GameConfig(12, 3)}}));
        assertEquals(Map.of(10, 1, 11, 5, 12, 3), service.gameConfigs);
        // Code 103 replaces the whole set, leaving only 13.
        assertEquals(0, client.CallObjectMethod(103, new int[] {1}, new Object[] {new GameConfig[] {new GameConfig(13, 4)}}));
        assertEquals(Map.of(13, 4), service.gameConfigs);
        // Loads come as triples whose third value is the priority (100 gets 9); with 105's object,
        // three tids are held.
        assertEquals(0, client.CallObjectMethod(5, new int[] {2}, new Object[] {new int[] {100, 1, 9, 101, 2, 8}}));
        assertEquals(0, client.CallObjectMethod(105, new int[] {1}, new Object[] {new ThreadLoad[] {new ThreadLoad(102, 3, 7)}}));
        assertEquals(3, service.threadLoads.size());
        assertEquals(9, service.threadLoads.get(100).priority);
        // Only the first count entries are used: 3 of the 4 CPUs. The count is returned.
        assertEquals(3, client.CallObjectMethod(106, new int[] {3}, new Object[] {new int[] {4, 5, 6, 7}}));
        assertArrayEquals(new int[] {4, 5, 6}, service.cpuAffinity);
        assertEquals(0, client.CallIntMethod(111, new int[] {1, 2, 3}, null));
        assertEquals(3L, (long) service.params.get("1/2"));
        // Code 114 keys the value by pid, the render tid from init and both ints, and keeps all 64
        // bits of 1 << 40.
        assertEquals(0, client.CallIntMethod(114, new int[] {5, 6}, new long[] {1L << 40}));
        assertEquals(1L << 40, (long) service.params.get(ProcessHandle.current().pid() + "/4321/5/6"));
        assertEquals(0, client.CallIntMethod(115, new int[] {77, 8}, null));
        assertEquals(8, client.CallIntMethod(116, new int[] {77}, null));
        assertEquals(0, client.CallIntMethod(117, new int[] {1, 2, 3, 4, 5}, null));
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), List.of(service.params.get("params"), service.params.get("params1"), service.params.get("params2"),
                service.params.get("params3"), service.params.get("params4")));
        assertEquals(1, client.CallObjectMethod(118, new int[] {1}, new Object[] {new BoostRequest(1, 2, 500)}));
        assertEquals(0, client.CallIntMethod(120, new int[] {4321, 90}, null));
        assertEquals(90, (int) service.targetFps.get(4321));
        assertEquals(0, client.CallObjectMethod(121, new int[] {3}, new Object[] {"RenderThread"}));
        assertEquals("RenderThread", client.state.names.get(3));
        assertEquals("RenderThread", service.names.get(3));

        // Each call falls short: 2 pairs need 4 ints, 1 triple needs 3, and a count of 31 is
        // refused even with 31 entries. Code 117 needs 5 ints, 114 a long and 121 an index, and
        // 999 is not a code.
        assertEquals(-2, client.CallObjectMethod(3, new int[] {2}, new Object[] {new int[] {1, 2, 3}}));
        assertEquals(-2, client.CallObjectMethod(5, new int[] {1}, new Object[] {new int[] {1, 2}}));
        assertEquals(-2, client.CallObjectMethod(106, new int[] {31}, new Object[] {new int[31]}));
        assertEquals(-2, client.CallIntMethod(117, new int[] {1, 2, 3, 4}, null));
        assertEquals(-2, client.CallIntMethod(114, new int[] {1, 2}, new long[0]));
        assertEquals(-2, client.CallObjectMethod(121, NONE, new Object[] {"x"}));
        assertEquals(-2, client.CallIntMethod(999, new int[] {1}, null));
    }

    @Test
    public void flagBitsAreKeptByTheirRules() {
        init(null);
        // Code 112 ORs bits in and returns the new flags; 113 clears bits, so 0b1011 minus 0b0010
        // leaves 0b1001.
        assertEquals(0b1011, client.CallIntMethod(112, new int[] {0b1011}, null));
        assertEquals(0b1011, client.state.flags);
        assertEquals(0b1001, client.CallIntMethod(113, new int[] {0b0010}, null));
        assertEquals(0b1001, client.state.flags);
        // Zero works differently: adding 0 resets flags to 0 and sets flagsEnabled, while removing
        // 0 clears every bit, including the 4, and unsets flagsEnabled.
        client.CallIntMethod(112, new int[] {0}, null);
        assertTrue(client.state.flagsEnabled);
        assertEquals(0, client.state.flags);
        client.CallIntMethod(112, new int[] {4}, null);
        client.CallIntMethod(113, new int[] {0}, null);
        assertEquals(false, client.state.flagsEnabled);
        assertEquals(0, client.state.flags);
        assertEquals(-6, new MAGTService().CallIntMethod(112, new int[] {1}, null));
    }

    @Test
    public void queriesCopyTheServiceIndexesOut() {
        init(null);
        // Code 107 stores an index whose id is the second int; query codes with the same first int
        // read the indexes back.
        assertEquals(0, client.CallObjectMethod(107, new int[] {1, 5}, new Object[] {new SystemIndex(0, 50, 51)}));
        client.CallObjectMethod(107, new int[] {1, 6}, new Object[] {new SystemIndex(0, 60, 61)});
        int[] ints = new int[6];
        // Each entry comes out as id, value0, value1, so two entries fill all 6 ints and 2 is
        // returned.
        assertEquals(2, client.CallObjectMethod(6, new int[] {1, 0, 2}, new Object[] {ints}));
        assertArrayEquals(new int[] {5, 50, 51, 6, 60, 61}, ints);
        long[] longs = new long[3];
        // A middle int of 6 yields only the entry with id 6.
        assertEquals(1, client.CallObjectMethod(7, new int[] {1, 6, 1}, new Object[] {longs}));
        assertArrayEquals(new long[] {6, 60, 61}, longs);
        SystemIndex[] objects = new SystemIndex[2];
        assertEquals(2, client.CallObjectMethod(108, new int[] {1, 0, 2}, new Object[] {objects}));
        assertEquals(61, objects[1].value1);
        SystemIndex64[] objects64 = new SystemIndex64[2];
        assertEquals(2, client.CallObjectMethod(119, new int[] {1, 0, 5}, new Object[] {objects64}));
        assertEquals(50, objects64[0].value0);
        // Two entries are stored from 0, but each array holds only one, so -4 comes back even
        // though the count is 1.
        assertEquals(-4, client.CallObjectMethod(6, new int[] {1, 0, 1}, new Object[] {new int[3]}));
        assertEquals(-4, client.CallObjectMethod(119, new int[] {1, 0, 1}, new Object[] {new SystemIndex64[1]}));
        assertEquals(-2, client.CallObjectMethod(108, new int[] {1, 0, 0}, new Object[] {objects}));
        assertEquals(-6, new MAGTService().CallObjectMethod(7, new int[] {1, 0, 1}, new Object[] {longs}));
    }

    @Test
    public void reportsAreSubmittedAndTheirIndexesCopiedOut() {
        init(null);
        PerfReport report = new PerfReport();
        report.frameCount = 600;
        report.fps = 58;
        report.frameTimeUs = 17000;
        report.jankCount = 3;
        SystemIndex[] out = new SystemIndex[10];
        // Code 110 submits the report and fills out with index objects; slot 2 carries the fps 58,
        // and slot 4 carries the jank count 3 in value1.
        assertEquals(0, client.CallObjectMethod(110, new int[] {10}, new Object[] {report, out}));
        assertEquals(1, out[0].value0);
        assertEquals(58, out[2].value0);
        assertEquals(3, out[4].value1);
        // Code 8 submits the client's own perfReport, so the 30 set here shows in exported[1].
        // With count 5, the indexes come out as two ints each and fill all 10.
        client.perfReport.fps = 30;
        int[] exported = new int[4];
        int[] copied = new int[10];
        assertEquals(0, client.CallObjectMethod(8, new int[] {5}, new Object[] {exported, copied}));
        assertArrayEquals(new int[] {0, 30, 0, 0}, exported);
        assertArrayEquals(new int[] {0, 2, 0, 1, 0, 600, 2, 30, 58, 0}, copied);
        assertEquals(2, service.reports.size());
        assertEquals(-6, new MAGTService().CallObjectMethod(110, new int[] {1}, new Object[] {report, out}));
    }

    @Test
    public void serviceDeathIsReplayedOnANewServiceAndDisconnectClears() {
        init(null);
        client.CallObjectMethod(3, new int[] {1}, new Object[] {new int[] {10, 1}});
        client.CallObjectMethod(5, new int[] {1}, new Object[] {new int[] {100, 1, 9}});
        client.CallObjectMethod(5, new int[] {1}, new Object[] {new int[] {101, 2, 8}});
        client.CallIntMethod(112, new int[] {0}, null);
        // After binderDied the client refuses calls with -6 until a new service is bound.
        client.binderDied();
        assertEquals(-6, client.CallIntMethod(120, new int[] {1, 30}, null));

        LocalMagtService reborn = new LocalMagtService(true);
        client.CallObjectMethod(1, NONE, new Object[] {reborn});
        // Code 2 replays the saved state onto the new service in the order listed, and both loads
        // keep their priorities.
        assertEquals(0, client.CallIntMethod(2, NONE, null));
        assertEquals(List.of("init", "getProperty", "setGameConfigs", "setThreadLoads", "addFlags"), reborn.calls);
        assertEquals(Map.of(10, 1), reborn.gameConfigs);
        assertEquals(2, reborn.threadLoads.size());
        assertEquals(8, reborn.threadLoads.get(101).priority);
        assertEquals(9, reborn.threadLoads.get(100).priority);
        // A second code 2 adds no calls, so the state is replayed once per new service.
        assertEquals(0, client.CallIntMethod(2, NONE, null));
        assertEquals(1, reborn.inits.size());
        assertEquals(5, reborn.calls.size());

        client.CallIntMethod(109, new int[] {55}, null);
        assertEquals(List.of(55), List.copyOf(reborn.boundThreads));
        // Code 102 unbinds thread 55, marks the client inactive and empties its saved loads; code
        // 2 then finds no usable service.
        assertEquals(0, client.CallIntMethod(102, new int[] {55}, null));
        assertTrue(reborn.boundThreads.isEmpty());
        assertEquals(false, client.state.active);
        assertTrue(client.state.threadLoadMap.isEmpty());
        assertEquals(-6, client.CallIntMethod(2, NONE, null));
    }

    @Test
    public void versionAndDebugMode() {
        assertEquals(LocalMagtService.VERSION_CODE, client.CallIntMethod(10, new int[] {1}, null));
        assertEquals("2.3.1", MAGTVersion.FromCode(LocalMagtService.VERSION_CODE).ToString());
        // Code 9 returns its argument and turns on both static debug switches.
        assertEquals(3, client.CallIntMethod(9, new int[] {3}, null));
        assertTrue(MAGTService.debugEnabled && MAGTService.profileEnabled);
        assertEquals(0, client.CallIntMethod(9, new int[] {0}, null));
        assertEquals(-6, new MAGTService().CallIntMethod(9, new int[] {1}, null));
        assertEquals(-2, client.CallIntMethod(9, NONE, null));
    }

    @Test
    public void remoteServiceIsCalledThroughTransact() {
        LocalMagtService remote = new LocalMagtService(false);
        client.CallObjectMethod(1, NONE, new Object[] {remote});
        // A non-local fake is wrapped in MagtServiceProxy, and the same codes then reach the
        // fake's records through transact.
        assertTrue(client.service instanceof MagtServiceProxy);
        assertEquals(0, init("plain".getBytes()));
        assertEquals(20, remote.inits.get(0).appLicense.length);
        assertEquals(0, client.CallObjectMethod(3, new int[] {1}, new Object[] {new int[] {10, 1}}));
        assertEquals(Map.of(10, 1), remote.gameConfigs);
        client.CallObjectMethod(107, new int[] {2, 9}, new Object[] {new SystemIndex(0, 90, 91)});
        long[] longs = new long[3];
        assertEquals(1, client.CallObjectMethod(7, new int[] {2, 0, 1}, new Object[] {longs}));
        assertArrayEquals(new long[] {9, 90, 91}, longs);
        SystemIndex[] out = new SystemIndex[5];
        PerfReport report = new PerfReport();
        report.fps = 44;
        assertEquals(0, client.CallObjectMethod(110, new int[] {5}, new Object[] {report, out}));
        assertEquals(44, out[2].value0);
        assertEquals(0, client.CallObjectMethod(121, new int[] {1}, new Object[] {"Main"}));
        assertEquals("Main", remote.names.get(1));
        assertEquals(LocalMagtService.VERSION_CODE, client.CallIntMethod(10, new int[] {1}, null));
    }

    @Test
    public void holderGrowsKeepingItsInstances() {
        ObjectArrayHolder holder = new ObjectArrayHolder(2, GameConfig.class, GameConfig[].class);
        GameConfig first = (GameConfig) holder.get(0);
        assertEquals(2, holder.array.length);
        // From 2 slots, asking for 3 gives 4 and asking for 9 gives 9; a later request for 1 keeps
        // 9, so the array does not shrink.
        assertEquals(4, holder.ensureCapacity(3));
        assertEquals(9, holder.ensureCapacity(9));
        // Growing keeps existing instances and fills new slots with GameConfig objects.
        assertSame(first, holder.array[0]);
        for (Object slot : holder.array) {
            assertTrue(slot instanceof GameConfig);
        }
        assertEquals(9, holder.ensureCapacity(1));
    }
}
