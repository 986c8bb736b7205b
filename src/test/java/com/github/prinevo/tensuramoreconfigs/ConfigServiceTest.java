/*
 * Calls ConfigService and ConfigEngine directly, with no command layer, on the config registered
 * by constructing Tensura, and all tests share one service. The checks cover the revision guard,
 * saving to disk and undo, refresh() picking up hand edits, ConfigEngine's edit and validation
 * rules, and a client loading its own values back after a remote server's sync. Expected lists are
 * the values written fresh after the file is deleted at start.
 */
package com.github.prinevo.tensuramoreconfigs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.github.prinevo.tensuramoreconfigs.client.ConfigClient;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.config.imp.network.s2c.SyncConfigToClientPayload;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigServiceTest {
    static ReincarnationConfig config;
    static ConfigService service;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(Path.of("config/tensura-reincarnation.toml"));
        // Constructing Tensura is what registers ReincarnationConfig, so getConfig and create()
        // work after it.
        new Tensura();
        config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        service = ConfigService.create();
    }

    /**
     * The value becomes a JSON tree; a null value, as used with clear, becomes JsonNull.
     */
    static ConfigModel.Edit edit(String path, String action, Object value) {
        return new ConfigModel.Edit(path, action, ConfigModel.JSON.toJsonTree(value));
    }

    static ConfigModel.Live save(ConfigModel.Edit edit) {
        // Reads the current revision just before saving, so this helper never trips the stale
        // check.
        return service.save("reincarnation", service.page("reincarnation").revision(), List.of(edit), "test");
    }

    @Test
    void saveWritesTheFileAndUndoRestoresIt() {
        var removed = edit("Skills.secondSkills", "remove", "tensura:great_sage");
        // A revision that is not the stored one is refused before any edit is applied.
        assertThrows(IllegalArgumentException.class,
                () -> service.save("reincarnation", "stale", List.of(removed), "test"));
        save(removed);
        // A new instance loaded from the file shows that the save reached the disk, not only the
        // shared object.
        var fresh = new ReincarnationConfig();
        fresh.load();
        assertEquals(List.of("tensura:predator"), fresh.Skills.secondSkills);

        service.undo("reincarnation", service.page("reincarnation").revision(), "test");
        // Undo restores the original order as well as the removed id.
        assertEquals(List.of("tensura:great_sage", "tensura:predator"), config.Skills.secondSkills);
        // Predator is already there, so this save changes nothing and pushes no step; the undo
        // above emptied the stack, so canUndo is false and undo is refused.
        save(edit("Skills.secondSkills", "add", "tensura:predator"));
        var page = service.page("reincarnation");
        assertFalse(page.canUndo());
        assertThrows(IllegalArgumentException.class, () -> service.undo("reincarnation", page.revision(), "test"));
    }

    @Test
    void handEditIsRefreshed() throws Exception {
        var file = config.getConfigPath();
        // Edits the file outside the service; the next refresh() returns one Live carrying the new
        // value.
        Files.writeString(file, Files.readString(file).replace("skillNumber = 1", "skillNumber = 3"));
        assertEquals(new JsonPrimitive(3), service.refresh().getFirst().values().get("Skills.skillNumber"));
        // The first setting is Skills.skillNumber, so page() shows the reloaded value too.
        assertEquals(new JsonPrimitive(3), service.page("reincarnation").settings().getFirst().value());
        // The first refresh stored the new revision, so a second one finds nothing.
        assertEquals(List.of(), service.refresh());
    }

    @Test
    void engineRules() {
        var page = service.page("reincarnation");
        var items = service.items();
        // A race id cannot go into a skill list.
        assertThrows(IllegalArgumentException.class, () -> ConfigEngine.apply(page, items,
                List.of(edit("Skills.startingSkills", "add", "tensura:human"))));

        // Clearing and then calling bulk_add with an empty options object adds every eligible
        // unique skill, in the order expected below.
        var all = ConfigEngine.apply(page, items, List.of(edit("Skills.secondSkills", "clear", null),
                new ConfigModel.Edit("Skills.secondSkills", "bulk_add", new JsonObject())));
        var expected = new ArrayList<>(List.of("tensura:great_sage", "tensura:predator", "tensura:starved",
                "tensura:envy", "tensura:berserker", "tensura:chosen_one", "tensura:cook", "tensura:creator",
                "tensura:guardian", "tensura:healer", "tensura:mathematician", "tensura:sniper"));
        assertEquals(expected, List.copyOf(ConfigEngine.strings(all.get("Skills.secondSkills"))));

        // apply accepts an empty random race list, but validation refuses it.
        var noRandomRace = ConfigEngine.apply(page, items, List.of(edit("Races.randomRaces", "clear", null)));
        assertThrows(IllegalArgumentException.class, () -> ConfigEngine.validate(page, noRandomRace, items));

        // With skillNumber 2 and only Envy in both lists, validation fails; one more second skill,
        // Cook, is enough to pass.
        var oneUnique = List.of(edit("Skills.skillNumber", "set", 2), edit("Skills.startingSkills", "clear", null),
                edit("Skills.startingSkills", "add", "tensura:envy"), edit("Skills.secondSkills", "clear", null),
                edit("Skills.secondSkills", "add", "tensura:envy"));
        assertThrows(IllegalArgumentException.class,
                () -> ConfigEngine.validate(page, ConfigEngine.apply(page, items, oneUnique), items));
        var withSecond = new ArrayList<>(oneUnique);
        withSecond.add(edit("Skills.secondSkills", "add", "tensura:cook"));
        assertDoesNotThrow(() -> ConfigEngine.validate(page, ConfigEngine.apply(page, items, withSecond), items));

        var flag = new ConfigModel.Setting("flag", "Flag", "", ConfigModel.Kind.BOOLEAN, null, null, 0, 0);
        // scalar checks JSON types strictly: the string "true" is not a boolean, and 2.5 is not an
        // integer.
        assertThrows(IllegalArgumentException.class, () -> ConfigEngine.scalar(flag, new JsonPrimitive("true")));
        var skillNumber = page.settings().getFirst();
        assertEquals("Skills.skillNumber", skillNumber.path());
        assertThrows(IllegalArgumentException.class, () -> ConfigEngine.scalar(skillNumber, new JsonPrimitive(2.5)));
    }

    @Test
    void clientLoadsItsOwnValuesAfterLeavingARemoteServer() {
        new ConfigClient();
        var own = config.Races.startingRaces;
        var remote = new SyncConfigToClientPayload(Map.of("ReincarnationConfig", "[Races]\nstartingRaces = [\"tensura:orc\"]"));
        // With no singleplayer server set, the client is on a remote server: the synced values
        // replace its own in memory, and logging out loads its own back.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        remote.handle();
        assertEquals(List.of("tensura:orc"), config.Races.startingRaces);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(own, config.Races.startingRaces);

        // Once the client hosts its own server, logging out keeps the synced values, so the test
        // reloads the file to leave the config as it found it.
        Minecraft.getInstance().singleplayerServer = new MinecraftServer(false, "Owner");
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        remote.handle();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(List.of("tensura:orc"), config.Races.startingRaces);
        config.load();
    }
}
