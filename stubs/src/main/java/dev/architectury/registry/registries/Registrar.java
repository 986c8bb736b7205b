// Stand-in for Architectury's Registrar: the entries of one registry, in registration order.
package dev.architectury.registry.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class Registrar<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /**
     * Architectury's register returns a RegistrySupplier; this stub returns nothing.
     */
    public void register(ResourceLocation id, Supplier<? extends T> supplier) {
        entries.put(id, supplier.get());
    }

    public ResourceLocation getId(T entry) {
        return entries.entrySet().stream().filter(found -> found.getValue() == entry)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    @Override
    public Iterator<T> iterator() {
        return entries.values().iterator();
    }
}
