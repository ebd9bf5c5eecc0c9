/*
 * Saves every affiliation's bank (unlocked page counts, non-NORMAL page modes and slot contents)
 * to village_banks.json and reads it back into a BankStorage. save builds a JSON tree, writes it
 * to a temp file, parses that file again, copies the current file into bank_backups under a
 * timestamped name, then puts the temp file in its place. After each backup only the newest
 * MAX_BACKUPS copies are kept. load tries the main file, then each backup from newest to oldest,
 * and saves the first backup that loads; if none load it returns an empty storage. Each item is
 * stored as a Base64 string of compressed NBT, and JSON null marks empty slots and absent pages.
 */
package alnovo.bank;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import alnovo.AlnoVo;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Handles JSON serialization/deserialization of bank data.
 * Stores unlocked pages, modes, and item contents per affiliation.
 */
public class BankData {

    /**
     * Pretty printing only affects the file layout; loadFromFile parses either form.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Number of timestamped backups kept after each new backup; for example 7 files on disk means
     * the 2 oldest are deleted.
     */
    private static final int MAX_BACKUPS = 5;

    private final File dataFile;
    private final File tempFile;
    private final File backupDir;

    /**
     * Only paths are set here; nothing is created on disk until save makes the backup folder.
     */
    public BankData(File dataDir) {
        this.dataFile = new File(dataDir, "village_banks.json");
        this.tempFile = new File(dataDir, "village_banks.json.tmp");
        this.backupDir = new File(dataDir, "bank_backups");
    }

    /**
     * Load bank data from file.
     * Tries primary file first, falls back to backups if corrupted.
     */
    public BankStorage load() {
        // Stays empty and is returned as-is when neither the main file nor any backup loads.
        BankStorage storage = new BankStorage();

        if (dataFile.exists()) {
            try {
                // Any exception, such as bad JSON, a non-numeric key or a wrong element type,
                // falls through to the backups.
                storage = loadFromFile(dataFile);
                AlnoVo.LOGGER.info("Loaded village bank data for " +
                    storage.getAllAffiliationIds().size() + " affiliations");
                return storage;
            } catch (Exception e) {
                AlnoVo.LOGGER.error("Error loading village bank data, trying backup: " + e.getMessage());
            }
        }

        // Try to restore from backup, newest first
        if (backupDir.exists()) {
            // The filter matches only the names createBackup produces.
            File[] backups = backupDir.listFiles((dir, name) -> name.startsWith("village_banks_") && name.endsWith(".json"));
            if (backups != null && backups.length > 0) {
                // The fixed-width year-to-second timestamp in the name sorts in time order, so
                // sorting names in descending order puts the newest backup first.
                Arrays.sort(backups, (a, b) -> b.getName().compareTo(a.getName()));

                for (File backup : backups) {
                    try {
                        storage = loadFromFile(backup);
                        AlnoVo.LOGGER.warn("Loaded village bank data from backup: " + backup.getName());
                        // Writes the recovered data back to the main file; because dataFile may
                        // still exist, save also copies whatever is there into the backups first.
                        save(storage);
                        return storage;
                    } catch (Exception e) {
                        AlnoVo.LOGGER.error("Failed to load backup " + backup.getName() + ": " + e.getMessage());
                    }
                }
            }
        }

        // No data found - start fresh
        AlnoVo.LOGGER.info("No village bank data found, starting fresh");
        return storage;
    }

    /**
     * Parses one file fully or throws; nothing is returned from a partly read file, because the
     * exception leaves before setAll calls or the return.
     */
    private BankStorage loadFromFile(File file) throws Exception {
        BankStorage storage = new BankStorage();

        try (FileReader reader = new FileReader(file)) {
            // The root must be a JSON object, or getAsJsonObject throws and the file counts as
            // unreadable.
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();

            // Load unlocked pages
            if (root.has("unlockedPages")) {
                JsonObject pagesObj = root.getAsJsonObject("unlockedPages");
                Map<Integer, Integer> pages = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : pagesObj.entrySet()) {
                    // Affiliation ids are keys written as decimal strings; a key that is not an
                    // integer fails the whole file.
                    int affId = Integer.parseInt(entry.getKey());
                    int pageCount = entry.getValue().getAsInt();
                    pages.put(affId, pageCount);
                }
                storage.setAllUnlockedPages(pages);
            }

            // Load page modes
            if (root.has("pageModes")) {
                JsonObject modesObj = root.getAsJsonObject("pageModes");
                Map<Integer, Map<Integer, PageMode>> allModes = new HashMap<>();
                for (Map.Entry<String, JsonElement> affEntry : modesObj.entrySet()) {
                    int affId = Integer.parseInt(affEntry.getKey());
                    JsonObject affModes = affEntry.getValue().getAsJsonObject();
                    Map<Integer, PageMode> pageModeMap = new HashMap<>();
                    for (Map.Entry<String, JsonElement> pageEntry : affModes.entrySet()) {
                        int pageIdx = Integer.parseInt(pageEntry.getKey());
                        PageMode mode = PageMode.fromString(pageEntry.getValue().getAsString());
                        // NORMAL modes are dropped and affiliations left with no other mode are
                        // skipped, so the storage only holds pages whose mode is not NORMAL,
                        // matching what save writes.
                        if (mode != PageMode.NORMAL) {
                            pageModeMap.put(pageIdx, mode);
                        }
                    }
                    if (!pageModeMap.isEmpty()) {
                        allModes.put(affId, pageModeMap);
                    }
                }
                storage.setAllPageModes(allModes);
            }

            // Load bank contents
            if (root.has("banks")) {
                JsonObject banksObj = root.getAsJsonObject("banks");
                Map<Integer, ItemStack[][]> banks = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : banksObj.entrySet()) {
                    int affId = Integer.parseInt(entry.getKey());
                    JsonArray pagesArray = entry.getValue().getAsJsonArray();
                    // The array is always MAX_PAGES long; extra pages in the JSON are ignored, and
                    // pages it lacks stay null.
                    ItemStack[][] affiliationBank = new ItemStack[BankStorage.MAX_PAGES][];

                    for (int pageIdx = 0; pageIdx < pagesArray.size() && pageIdx < BankStorage.MAX_PAGES; pageIdx++) {
                        JsonElement pageElement = pagesArray.get(pageIdx);
                        if (pageElement.isJsonNull()) {
                            affiliationBank[pageIdx] = null;
                        } else {
                            JsonArray pageArray = pageElement.getAsJsonArray();
                            // Slots beyond SLOTS_PER_PAGE are ignored, and missing or null slots
                            // stay null.
                            ItemStack[] pageItems = new ItemStack[BankStorage.SLOTS_PER_PAGE];
                            for (int slotIdx = 0; slotIdx < pageArray.size() && slotIdx < BankStorage.SLOTS_PER_PAGE; slotIdx++) {
                                JsonElement itemElement = pageArray.get(slotIdx);
                                if (!itemElement.isJsonNull()) {
                                    String nbtBase64 = itemElement.getAsString();
                                    // deserializeItem returns null on a bad entry, so one broken
                                    // item becomes an empty slot and does not fail the load.
                                    pageItems[slotIdx] = deserializeItem(nbtBase64);
                                }
                            }
                            affiliationBank[pageIdx] = pageItems;
                        }
                    }
                    banks.put(affId, affiliationBank);
                }
                storage.setAllBanks(banks);
            }
        }

        // The storage now matches the disk, so it is marked clean.
        storage.clearDirty();
        return storage;
    }

    /**
     * Save bank data to file via a verified temp file, with backup rotation.
     */
    public synchronized void save(BankStorage storage) {
        try {
            // Create backup directory if needed
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            JsonObject root = new JsonObject();

            // Save unlocked pages
            JsonObject pagesObj = new JsonObject();
            for (Map.Entry<Integer, Integer> entry : storage.getAllUnlockedPages().entrySet()) {
                pagesObj.addProperty(String.valueOf(entry.getKey()), entry.getValue());
            }
            root.add("unlockedPages", pagesObj);

            // Save page modes
            JsonObject modesObj = new JsonObject();
            for (Map.Entry<Integer, Map<Integer, PageMode>> affEntry : storage.getAllPageModes().entrySet()) {
                JsonObject affModes = new JsonObject();
                for (Map.Entry<Integer, PageMode> pageEntry : affEntry.getValue().entrySet()) {
                    affModes.addProperty(String.valueOf(pageEntry.getKey()), pageEntry.getValue().name());
                }
                // Affiliations with no mode entries are not written.
                if (affModes.entrySet().size() > 0) {
                    modesObj.add(String.valueOf(affEntry.getKey()), affModes);
                }
            }
            root.add("pageModes", modesObj);

            // Save bank contents
            JsonObject banksObj = new JsonObject();
            for (Map.Entry<Integer, ItemStack[][]> entry : storage.getAllBanks().entrySet()) {
                int affId = entry.getKey();
                ItemStack[][] affiliationBank = entry.getValue();
                JsonArray pagesArray = new JsonArray();

                // Always writes MAX_PAGES entries for each affiliation; this needs every bank
                // array to have at least MAX_PAGES pages and every non-null page at least
                // SLOTS_PER_PAGE slots, or the index error is caught below and the whole save is
                // dropped.
                for (int pageIdx = 0; pageIdx < BankStorage.MAX_PAGES; pageIdx++) {
                    if (affiliationBank[pageIdx] == null) {
                        // Empty/locked page - use null marker
                        pagesArray.add(JsonNull.INSTANCE);
                    } else {
                        JsonArray pageArray = new JsonArray();
                        for (int slotIdx = 0; slotIdx < BankStorage.SLOTS_PER_PAGE; slotIdx++) {
                            ItemStack item = affiliationBank[pageIdx][slotIdx];
                            if (item == null) {
                                pageArray.add(JsonNull.INSTANCE);
                            } else {
                                String nbtBase64 = serializeItem(item);
                                if (nbtBase64 != null) {
                                    pageArray.add(new JsonPrimitive(nbtBase64));
                                } else {
                                    // An item that fails to serialize is written as null, so it
                                    // loads back as an empty slot.
                                    pageArray.add(JsonNull.INSTANCE);
                                }
                            }
                        }
                        pagesArray.add(pageArray);
                    }
                }
                banksObj.add(String.valueOf(affId), pagesArray);
            }
            root.add("banks", banksObj);

            // Add metadata
            root.addProperty("lastSaved", System.currentTimeMillis());

            // Write to temp file first
            try (FileWriter writer = new FileWriter(tempFile)) {
                GSON.toJson(root, writer);
                writer.flush();
            }

            // Verify temp file
            try (FileReader reader = new FileReader(tempFile)) {
                // If the written text does not parse, the exception skips everything below, so the
                // existing data file and backups stay as they were.
                new JsonParser().parse(reader);
            }

            // Create backup before replacing
            if (dataFile.exists()) {
                // The backup is a copy of the previous file, taken before it is deleted.
                createBackup();
            }

            // Replace data file with temp file, copying if rename fails
            if (dataFile.exists()) {
                // Deleted first because File.renameTo may fail when the target already exists on
                // some platforms.
                dataFile.delete();
            }
            if (!tempFile.renameTo(dataFile)) {
                // Fallback when rename fails, for example across file systems; the temp file is
                // removed only after the copy succeeds.
                copyFile(tempFile, dataFile);
                tempFile.delete();
            }

            storage.clearDirty();
            AlnoVo.LOGGER.debug("Saved village bank data");

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error saving village bank data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void createBackup() {
        // Checked again because save calls this only when the file exists, but the file could
        // vanish in between.
        if (!dataFile.exists()) return;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The timestamp has one-second resolution, so two saves within the same second write
            // to the same backup name and the second copy replaces the first.
            String timestamp = sdf.format(new Date());
            File backupFile = new File(backupDir, "village_banks_" + timestamp + ".json");

            // A failure here is logged and swallowed, so save still goes on to replace the data
            // file.
            copyFile(dataFile, backupFile);

            // Clean up old backups
            cleanOldBackups();

        } catch (Exception e) {
            AlnoVo.LOGGER.error("Failed to create backup: " + e.getMessage());
        }
    }

    private void cleanOldBackups() {
        File[] backups = backupDir.listFiles((dir, name) -> name.startsWith("village_banks_") && name.endsWith(".json"));
        // Nothing is deleted while there are MAX_BACKUPS or fewer backups, or if the folder cannot
        // be listed.
        if (backups == null || backups.length <= MAX_BACKUPS) return;

        // Oldest first, so the first entries are deleted
        Arrays.sort(backups, (a, b) -> a.getName().compareTo(b.getName()));

        // For example 8 backups with a limit of 5 deletes the 3 oldest, indices 0 to 2.
        int toDelete = backups.length - MAX_BACKUPS;
        for (int i = 0; i < toDelete; i++) {
            backups[i].delete();
        }
    }

    private void copyFile(File source, File dest) throws IOException {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        }
    }

    /**
     * Serialize an ItemStack to Base64 NBT string
     */
    private String serializeItem(ItemStack item) {
        try {
            NBTTagCompound tag = new NBTTagCompound();
            // Fills a fresh compound from the stack, writes it compressed into a byte buffer and
            // Base64 encodes the bytes; any exception returns null, which save stores as an empty
            // slot.
            item.func_77955_b(tag);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            CompressedStreamTools.func_74799_a(tag, baos);
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error serializing item: " + e.getMessage());
            return null;
        }
    }

    /**
     * Deserialize an ItemStack from Base64 NBT string
     */
    private ItemStack deserializeItem(String base64) {
        try {
            // Reverses serializeItem: Base64 decode, read the compressed compound, rebuild the
            // stack; invalid Base64 or NBT is logged and returns null.
            byte[] data = Base64.getDecoder().decode(base64);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            NBTTagCompound tag = CompressedStreamTools.func_74796_a(bais);
            return ItemStack.func_77949_a(tag);
        } catch (Exception e) {
            AlnoVo.LOGGER.error("Error deserializing item: " + e.getMessage());
            return null;
        }
    }
}
