// Stand-in for Minecraft's MappedRegistry: entries in insertion order with ids, keys, holders and tags (not the real code).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<String>> declaredTags = new LinkedHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
    private int tagsBuiltAtSize = -1;
    private int tagsBuiltAtDeclared = -1;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** With a default id, unknown ids answer the default entry (like the item and block registries). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration " + entryKey.identifier() + " in " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + entryKey.identifier());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    private T defaultValue() {
        if (defaultId == null) {
            return null;
        }
        Holder.Reference<T> holder = byLocation.get(defaultId);
        return holder == null ? null : holder.value();
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder != null) {
            return holder.key().identifier();
        }
        return defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : Optional.of(holder.key());
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        if (id < 0 || id >= byId.size()) {
            return defaultValue();
        }
        return byId.get(id).value();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? defaultValue() : holder.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? defaultValue() : getValue(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byLocation.containsKey(entryKey.identifier());
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Stream<T> stream() {
        return byId.stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().toList().iterator();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /** Stand-in addition: declares tag entries ("ns:id" or "#ns:tag"), as a data pack's tag file would. */
    public void addTagEntries(TagKey<T> tag, String... entries) {
        declaredTags.computeIfAbsent(tag, t -> new ArrayList<>()).addAll(List.of(entries));
        tagsBuiltAtDeclared = -1;
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        loadTags();
        List<Holder<T>> members = tags.get(tag);
        return members == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, members));
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        loadTags();
        return tags.getOrDefault(tag, List.of());
    }

    /** Builds tags from the declared entries and the classpath's data/<ns>/tags/<registry>/*.json, again when entries were added. */
    void loadTags() {
        int declaredCount = declaredTags.values().stream().mapToInt(List::size).sum();
        if (tagsBuiltAtSize == byId.size() && tagsBuiltAtDeclared == declaredCount) {
            return;
        }
        tagsBuiltAtSize = byId.size();
        tagsBuiltAtDeclared = declaredCount;
        Map<TagKey<T>, List<String>> raw = new LinkedHashMap<>();
        declaredTags.forEach((tag, entries) -> raw.computeIfAbsent(tag, t -> new ArrayList<>()).addAll(entries));
        Identifier registryId = key.identifier();
        String folder = "tags/" + ("minecraft".equals(registryId.getNamespace())
                ? registryId.getPath() : registryId.getNamespace() + "/" + registryId.getPath());
        // Only the first file found for each tag id is read, whereas Minecraft merges a tag's
        // files from every data pack, with replace dropping what earlier packs added.
        for (Map.Entry<Identifier, JsonElement> file : ClasspathData.load(folder).entrySet()) {
            TagKey<T> tag = TagKey.create(key, file.getKey());
            List<String> entries = raw.computeIfAbsent(tag, t -> new ArrayList<>());
            var object = file.getValue().getAsJsonObject();
            if (object.has("replace") && object.get("replace").getAsBoolean()) {
                entries.clear();
            }
            if (object.has("values")) {
                for (JsonElement value : object.getAsJsonArray("values")) {
                    entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            }
        }
        Map<TagKey<T>, List<Holder<T>>> built = new HashMap<>();
        for (TagKey<T> tag : raw.keySet()) {
            built.put(tag, List.copyOf(resolve(tag, raw, new LinkedHashSet<>())));
        }
        for (Holder.Reference<T> holder : byId) {
            holder.boundTags.clear();
        }
        built.forEach((tag, members) -> members.forEach(member -> ((Holder.Reference<T>) member).boundTags.add(tag)));
        tags = built;
    }

    private Set<Holder<T>> resolve(TagKey<T> tag, Map<TagKey<T>, List<String>> raw, Set<TagKey<T>> visiting) {
        Set<Holder<T>> members = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return members;
        }
        for (String entry : raw.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                members.addAll(resolve(TagKey.create(key, Identifier.parse(entry.substring(1))), raw, visiting));
            } else {
                // Unknown ids are left out silently, and the required flag of object entries is
                // never read; Minecraft refuses to load a tag whose required entries are missing.
                Holder.Reference<T> holder = byLocation.get(Identifier.parse(entry));
                if (holder != null) {
                    members.add(holder);
                }
            }
        }
        visiting.remove(tag);
        return members;
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
