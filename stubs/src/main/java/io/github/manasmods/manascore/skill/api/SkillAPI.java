// Stand-in for ManasCore's SkillAPI: the skill registry.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;

public class SkillAPI {
    private static final Registrar<ManasSkill> SKILLS = new Registrar<>();

    public static Registrar<ManasSkill> getSkillRegistry() {
        return SKILLS;
    }
}
