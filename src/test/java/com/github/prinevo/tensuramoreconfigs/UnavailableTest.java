/*
 * Starts a server with only this mod, so Tensura never registers its Reincarnation config, and
 * expects /tmconfig to answer with one line saying the mod is unavailable.
 */
package com.github.prinevo.tensuramoreconfigs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class UnavailableTest {
    @Test
    void answersUnavailableWithoutTensurasConfig() throws Exception {
        var out = new ArrayList<String>();
        var server = new Main(new MinecraftServer(true, null), out::add, TensuraMoreConfigs.class.getName());
        server.accept("/tmconfig reincarnation");
        assertEquals(List.of("! TensuraMoreConfigs is unavailable. Check the server log."), out);
    }
}
