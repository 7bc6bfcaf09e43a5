package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas
        implements Runnable
{
    public boolean busy = false;
    int tick = 0;
    public static MapTemplate[] maps;
    static Vector activeQuests = new Vector();
    static Vector groupList = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    static byte mapIndex = 0;
    Sprite player;
    Character[] characters;
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    Sprite cameraTarget;
    static String currentText;
    static String levelName;
    int scrollOffset = 0;
    int cursorIndex;
    boolean isTouchMode;
    int dialogSelect;
    int dialogCursor;
    int dialogStart;
    int dialogEnd;
    byte dialogFlags;
    static Vector eventQueue = new Vector();
    static int[] flags;
    /**
     * One label per save slot, so slot numbers run 0 to 2; saveToSlot replaces the entry for the
     * slot it saves.
     */
    public static String[] emptySaveLabels = new String[]{"没有存档", "没有存档", "没有存档"};
	

    /**
     * Writes the whole game state as one record. The field order here is the save format, and
     * loadFromSlot reads it back in exactly this order, so any change must be made in both methods
     * together.
     */
    void saveToSlot(int slot)
    {
        DataOutputStream dataoutputstream;

        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // writeUTF throws on a null string, so levelName and currentText must be set before
            // saving.
            dataoutputstream.writeUTF(levelName);
            dataoutputstream.writeUTF(currentText);
            // 写地图和镜头状态
            dataoutputstream.writeByte(mapIndex);
            dataoutputstream.writeInt(cameraX);
            dataoutputstream.writeInt(cameraY);
            // 写主角状态
            dataoutputstream.writeInt(player.u);
            dataoutputstream.writeInt(player.v);
            // Only the low 8 bits of b are stored.
            dataoutputstream.writeByte(player.b);
            // 写 FLAG
            int flagCount = flags.length;
            dataoutputstream.writeInt(flagCount);
            for(int i = 0; i < flagCount; i++)
            {
                dataoutputstream.writeInt(flags[i]);
            }
            // 写当前队伍
            int partyCount = partyMembers.size();
            dataoutputstream.writeInt(partyCount);
            for(int i = 0; i < partyCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)partyMembers.elementAt(i)).a);
            }
            // 写全体伙伴
            for(int i = 0; i < characters.length; i++)
            {
                dataoutputstream.writeInt(characters[i].b);
                dataoutputstream.writeInt(characters[i].e_2);
                dataoutputstream.writeInt(characters[i].f);
                dataoutputstream.writeInt(characters[i].g);
                dataoutputstream.writeInt(characters[i].h);
                dataoutputstream.writeInt(characters[i].i);
                dataoutputstream.writeInt(characters[i].j);
                dataoutputstream.writeInt(characters[i].k);
                dataoutputstream.writeInt(characters[i].l);
                // h appears a second time at this position, and the loader reads two values into h
                // at the same place; removing either side shifts every later field.
                dataoutputstream.writeInt(characters[i].h);
                dataoutputstream.writeInt(characters[i].m);
                dataoutputstream.writeInt(characters[i].n);
                dataoutputstream.writeInt(characters[i].d_2);
                dataoutputstream.writeInt(characters[i].c_2);
                dataoutputstream.writeInt(characters[i].o);
				
                for(int k = 0; k < characters[i].b_3.length; k++)
                {
                    dataoutputstream.writeInt(characters[i].b_3[k]);
                }
				
                for(int k = 0; k < characters[i].c_3.length; k++)
                {
                    dataoutputstream.writeInt(characters[i].c_3[k]);
                }
            }
            // 写进行中的任务
            int questCount = activeQuests.size();
            dataoutputstream.writeInt(questCount);
			
            for(int i = 0; i < questCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)activeQuests.elementAt(i)).a);
                dataoutputstream.writeInt(((DataEntry)activeQuests.elementAt(i)).b);
            }
            // 写金币
            dataoutputstream.writeInt(inventory.a);
            // 写消耗品
            int itemCount = inventory.a_2.size();
            dataoutputstream.writeInt(itemCount);
			
            for(int i = 0; i < itemCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.a_2.elementAt(i)).a);
                dataoutputstream.writeInt(((DataEntry)inventory.a_2.elementAt(i)).b);
            }
            // 写装备
            int equipCount = inventory.b.size();
            dataoutputstream.writeInt(equipCount);
			
            for(int i = 0; i < equipCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.b.elementAt(i)).a);
                dataoutputstream.writeInt(((DataEntry)inventory.b.elementAt(i)).b);
            }
            // 写技能
            int skillCount = inventory.c.size();
            dataoutputstream.writeInt(skillCount);
			
            for(int i = 0; i < skillCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.c.elementAt(i)).a);
                dataoutputstream.writeInt(((DataEntry)inventory.c.elementAt(i)).b);
            }
            // 写敌人队伍
            dataoutputstream.writeInt(groupList.size());
            for(int i = 0; i < groupList.size(); i++)
            {
                dataoutputstream.writeInt(((DataEntry)groupList.elementAt(i)).a);
                dataoutputstream.writeInt(((DataEntry)groupList.elementAt(i)).a_2.length);
                for(int k = 0; k < ((DataEntry)groupList.elementAt(i)).a_2.length; k++)
                {
                    dataoutputstream.writeInt(((DataEntry)groupList.elementAt(i)).a_2[k]);
                }
            }
            // 创建/修改数据记录
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("RPGYououMHQY1").append(slot).toString(), true);
            byte[] bs = bytearrayoutputstream.toByteArray();
			
            // The first record added to an empty store gets ID 1. A store that already has records
            // is therefore taken to hold only that record, and it is overwritten in place.
            if(store.getNumRecords() > 0)
            {
                store.setRecord(1, bs, 0, bs.length);
            }
            else
            {
                store.addRecord(bs, 0, bs.length);
            }
            // 释放资源
            store.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        }
        catch(Exception e)
        {
            // On failure the error is only printed, and the slot label below is still updated.
            e.printStackTrace();
        }
        // This runs even when the save failed. A slot outside 0 to 2 throws here, outside the try.
        emptySaveLabels[slot] = currentText;
    }
	
    /**
     * Restores the state written by saveToSlot, reading fields in the same order. Any exception is
     * swallowed, and fields already read keep their new values, so a bad record can leave the game
     * partly loaded.
     */
    void loadFromSlot(int slot)
    {
        // This is set before the store is checked, so it is set even when the slot is empty.
        isTouchMode = true;
        try
        {
            // Passing true creates an empty store for a slot that was never saved, and the next
            // check then reports it as empty.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("RPGYououMHQY1").append(slot).toString(), true);
			
            if(store.getNumRecords() <= 0)
            {
                System.out.println("没有进度可以读取!!");
                store.closeRecordStore();
            }
            else
            {
                eventQueue.removeAllElements();
                ImageLoader.b();
                byte[] bs = store.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bs);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                levelName = datainputstream.readUTF();
                currentText = datainputstream.readUTF();
                mapIndex = datainputstream.readByte();
                // The player is rebuilt for the loaded map before its position is read, and the
                // camera follows it again.
                player = new Sprite(maps[mapIndex]);
                player.a_12 = 0;
                cameraTarget = player;
                cameraX = datainputstream.readInt();
                cameraY = datainputstream.readInt();
                player.u = datainputstream.readInt();
                player.v = datainputstream.readInt();
                player.b = datainputstream.readByte();
                // These copies hold the camera and player values just loaded.
                dialogSelect = cameraX;
                dialogCursor = cameraY;
                dialogStart = player.u;
                dialogEnd = player.v;
                dialogFlags = player.b;
                int flagCount = datainputstream.readInt();
				
                // Values go into the existing flags array; a saved count larger than flags.length
                // throws and ends the load.
                for(int i = 0; i < flagCount; i++)
                {
                    flags[i] = datainputstream.readInt();
                }
                int partyCount = datainputstream.readInt();
                // Only field a was saved for party members, so each one is rebuilt with just that
                // field set.
                partyMembers.removeAllElements();
				
                for(int i = 0; i < partyCount; i++)
                {
                    DataEntry dataentry = new DataEntry();
                    dataentry.a = datainputstream.readInt();
                    partyMembers.addElement(dataentry);
                }
                for(int i = 0; i < characters.length; i++)
                {
                    characters[i].b = datainputstream.readInt();
                    characters[i].e_2 = datainputstream.readInt();
                    characters[i].f = datainputstream.readInt();
                    characters[i].g = datainputstream.readInt();
                    characters[i].h = datainputstream.readInt();
                    characters[i].i = datainputstream.readInt();
                    characters[i].j = datainputstream.readInt();
                    characters[i].k = datainputstream.readInt();
                    characters[i].l = datainputstream.readInt();
                    characters[i].h = datainputstream.readInt();
                    characters[i].m = datainputstream.readInt();
                    characters[i].n = datainputstream.readInt();
                    characters[i].d_2 = datainputstream.readInt();
                    characters[i].c_2 = datainputstream.readInt();
                    characters[i].o = datainputstream.readInt();
					
                    for(int k = 0; k < characters[i].b_3.length; k++)
                    {
                        characters[i].b_3[k] = datainputstream.readInt();
                    }
                    for(int k = 0; k < characters[i].c_3.length; k++)
                    {
                        characters[i].c_3[k] = datainputstream.readInt();
                    }
                }
                int questCount = datainputstream.readInt();
                activeQuests.removeAllElements();
				
                for(int i = 0; i < questCount; i++)
                {
                    DataEntry dataentry = new DataEntry();
                    dataentry.a = datainputstream.readInt();
                    dataentry.b = datainputstream.readInt();
                    activeQuests.addElement(dataentry);
                }
                inventory.a = datainputstream.readInt();
				
                int itemCount = datainputstream.readInt();
                inventory.a_2.removeAllElements();
				
                for(int i = 0; i < itemCount; i++)
                {
                    DataEntry item = new DataEntry();
                    item.a = datainputstream.readInt();
                    item.b = datainputstream.readInt();
                    inventory.a_2.addElement(item);
                }
                int equipCount = datainputstream.readInt();
                inventory.b.removeAllElements();
				
                for(int i = 0; i < equipCount; i++)
                {
                    DataEntry equip = new DataEntry();
                    equip.a = datainputstream.readInt();
                    equip.b = datainputstream.readInt();
                    inventory.b.addElement(equip);
                }
                int skillCount = datainputstream.readInt();
                inventory.c.removeAllElements();
				
                for(int i = 0; i < skillCount; i++)
                {
                    DataEntry skill = new DataEntry();
                    skill.a = datainputstream.readInt();
                    skill.b = datainputstream.readInt();
                    inventory.c.addElement(skill);
                }
                int groupCount = datainputstream.readInt();
				
                for(int i = 0; i < groupCount; i++)
                {
                    DataEntry group = new DataEntry();
                    group.a = datainputstream.readInt();
                    int memberCount = datainputstream.readInt();
                    // A negative count throws here and ends the load.
                    group.a_2 = new int[memberCount];
					
                    for(int k = 0; k < memberCount; k++)
                    {
                        group.a_2[k] = datainputstream.readInt();
                    }
                    groupList.addElement(group);
                }
                // This is called only after every field has been read, using the loaded level
                // name.
                loadScript(levelName);
                datainputstream.close();
                bs = null;
                bytearrayinputstream = null;
                store.closeRecordStore();
                store = null;
                ImageLoader.b();
            }
        }
        catch(Exception ex)
        {
        }
    }
}
