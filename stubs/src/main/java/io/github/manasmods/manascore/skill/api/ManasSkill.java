// Stand-in for ManasCore's ManasSkill: an entry of the skill registry.
package io.github.manasmods.manascore.skill.api;

public class ManasSkill {
}
