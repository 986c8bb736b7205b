// Stand-in for Tensura's Skill: a skill of the registry with its type.
package io.github.manasmods.tensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class Skill extends ManasSkill {
    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    public enum SkillType {
        COMMON, EXTRA, INTRINSIC, UNIQUE, ULTIMATE, RESISTANCE
    }
}
