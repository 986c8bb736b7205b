/*
 * Runs an integrated server owned by Owner, with Alex joining from another machine, and checks
 * which players are sent the config sync payload. Alex gets the whole file on joining and again
 * after Owner saves through /tmconfig, while Owner, the host, gets none. A hand edit to the file
 * reaches Alex on the next /tmconfig command, even one that only shows a pool.
 */
package com.github.prinevo.tensuramoreconfigs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.Tensura;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** On an integrated server owned by Owner, with Alex joined from another machine. */
class SyncTest {
    final List<String> out = new ArrayList<>();

    String run(Main server, String line) {
        out.clear();
        server.accept(line);
        return String.join("\n", out);
    }

    @Test
    void savesAndHandEditsReachRemotePlayers() throws Exception {
        var file = Path.of("config/tensura-reincarnation.toml");
        Files.deleteIfExists(file);
        var server = new Main(new MinecraftServer(false, "Owner"), out::add, Tensura.class.getName(),
                TensuraMoreConfigs.class.getName());
        // Joining with op prints nothing, because no sync is sent to the host.
        assertEquals("", run(server, "join Owner op"));
        assertEquals("Alex received SyncConfigToClientPayload[configData={ReincarnationConfig="
                + Files.readString(file) + "}]", run(server, "join Alex"));

        var added = run(server, "as Owner /tmconfig reincarnation races random add Slime");
        assertTrue(added.contains("Alex received") && added.contains("randomRaces = [\"tensura:human\", \"tensura:goblin\", \"tensura:slime\"]"));
        assertFalse(added.contains("Owner received"));

        Files.writeString(file, Files.readString(file).replace("skillNumber = 1", "skillNumber = 2"));
        var next = run(server, "/tmconfig reincarnation races");
        assertTrue(next.contains("Alex received") && next.contains("skillNumber = 2"));
    }
}
