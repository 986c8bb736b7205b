// Stand-in for Tensura's @Mod class: registers its races and skills from tensura-entries.txt, and
// its ReincarnationConfig.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.skill.Skill;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.common.Mod;

@Mod("tensura")
public final class Tensura {
    public Tensura() throws IOException {
        try (InputStream entries = Tensura.class.getResourceAsStream("/tensura-entries.txt")) {
            registerEntries(new String(entries.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
        }
        ConfigRegistry.registerConfig(new ReincarnationConfig());
    }

    /** One entry a line: "race", "unique", "resistance" or "skill", then its id. */
    public static void registerEntries(List<String> lines) {
        for (String line : lines) {
            String[] parts = line.strip().split("\\s+");
            if (parts.length != 2)
                continue;
            ResourceLocation id = ResourceLocation.parse(parts[1]);
            if (parts[0].equals("race"))
                RaceAPI.getRaceRegistry().register(id, ManasRace::new);
            else
                SkillAPI.getSkillRegistry().register(id, () -> new Skill(parts[0].equals("skill")
                        ? Skill.SkillType.COMMON : Skill.SkillType.valueOf(parts[0].toUpperCase(Locale.ROOT))));
        }
    }
}
