package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

  public static EquipData[] equipTemplates;
  public static ItemData[] itemTemplates;
  static Panel aboutPanel;
  Image frameImage;
  public static Image backgroundImage2;
  public static Image cursorImage2;
  public static Image panelImage;
  public static Image arrowImage;
  Panel infoBox;
  Hero[] heroes;
  static Vector partyMembers = new Vector();
  static Inventory inventory;
  int scrollOffset = 0;
  int entryIndex;
  int currentEntryId;
  Image statIcons;
  int panelX;
  int panelY;
  int canvasWidthBase;
  int canvasHeightBase;
  Image[] portraits;
  Menu bagMenu;
  Menu actionMenu;
  Menu confirmMenu;
  Menu confirmMenu2;
  int popupState;
  int activeTab;
  Menu itemMenu;
  Menu characterList;
  String[] detailLabels;
  Panel descBox;
  int useState;
  int animStep;
  int animSteps;
  int[] hpGains;
  int[] mpGains;
  int targetMode;
  int subMenuIndex;
  TextRenderer textRenderer;

  public void paintEquipPanel(Graphics g) {
    DrawUtil.drawPanel(g, backgroundImage2, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
    // entryIndex is a position in partyMembers. Its entry's index is the hero id, which is mapped
    // to a heroes slot and a portrait slot separately.
    currentEntryId = ((DataEntry) partyMembers.elementAt(entryIndex)).index;
    int heroSlot = findPartyIndex(currentEntryId);
    int offsetX = 0;

    for (int idx = 0; idx < partyMembers.size(); idx++) {
      g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
      int itemWidth = textRenderer.textWidth(heroes[((DataEntry) partyMembers.elementAt(idx)).index].name) + 10;
      DrawUtil.drawPanel(g, cursorImage2, 5, 5, 16509317, panelX + 23 + offsetX, panelY + 47, itemWidth, 18);
      textRenderer.setColor(-10142461);
      textRenderer.setText(heroes[((DataEntry) partyMembers.elementAt(idx)).index].name);
      textRenderer.drawText(g, heroes[((DataEntry) partyMembers.elementAt(idx)).index].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);

      // The selected hero's tab gets a frame and its name is drawn again in shadow colours over
      // the plain text.
      if (currentEntryId == ((DataEntry) partyMembers.elementAt(idx)).index) {
        g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
        DrawUtil.drawBox(g, panelX + 23 + offsetX + 1, panelY + 47 + 4, itemWidth - 2, 18, 16509317, -1, false);
        textRenderer.setColors(-267899, -3836667);
        textRenderer.setShadowText(heroes[heroSlot].name);
        textRenderer.drawShadowText(g, heroes[heroSlot].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);
      }

      // Tabs are laid out left to right, each as wide as its text plus 10 px, with a 7 px gap.
      offsetX += itemWidth + 7;
    }

    DrawUtil.drawImage(g, portraits[findSlotIndex(currentEntryId)], panelX + 16, panelY + 70, 0);
    g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
    g.setColor(16498275);
    g.fillRect(panelX + 87, panelY + 69, 73, 13);
    g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
    g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
    DrawUtil.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 17, 0);
    DrawUtil.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 34, 0);
    textRenderer.setColor(-10142461);
    textRenderer.setText("等级");
    textRenderer.drawText(g, "等级", panelX + 90, panelY + 71);
    DrawUtil.drawDigits(g, statIcons, 5, 1, heroes[heroSlot].level, panelX + 135, panelY + 74);
    textRenderer.setColor(-10142461);
    textRenderer.setText("生命");
    textRenderer.drawText(g, "生命", panelX + 90, panelY + 71 + 13 + 4);
    DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, panelX + 136, panelY + 74 + 13 + 4);
    textRenderer.setColor(-10142461);
    textRenderer.setText("魔法");
    textRenderer.drawText(g, "魔法", panelX + 90, panelY + 71 + 34);
    DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, panelX + 136, panelY + 74 + 34);
    bagMenu.setSpacing(16);
    bagMenu.setPosition(panelX + 17, panelY + 117);
    bagMenu.drawItems(g, 20, getEquipNames(currentEntryId));

    // popupState 1 shows the action menu. 2 shows the confirm menu. 3 shows the confirm menu with
    // the second confirm menu drawn over it.
    if (popupState == 1) {
      // Popups are centred on the 320x240 screen. The clip is 2 px larger than the box so its
      // border is not cut off.
      g.setClip((320 - actionMenu.width) / 2 - 5, (240 - actionMenu.height) / 2 - 5, actionMenu.width + 12, actionMenu.height + 12);
      DrawUtil.drawBox(g, (320 - actionMenu.width) / 2 - 5, (240 - actionMenu.height) / 2 - 5, actionMenu.width + 10, actionMenu.height + 10, 16506512, 1057327, false);
      actionMenu.drawMenu(g, (320 - actionMenu.width) / 2, (240 - actionMenu.height) / 2);
    } else if (popupState == 2 || popupState == 3) {
      g.setClip((320 - confirmMenu.width) / 2 - 5, (240 - confirmMenu.height) / 2 - 5, confirmMenu.width + 12, confirmMenu.height + 12);
      DrawUtil.drawBox(g, (320 - confirmMenu.width) / 2 - 5, (240 - confirmMenu.height) / 2 - 5, confirmMenu.width + 10, confirmMenu.height + 10, 16506512, 1057327, false);
      confirmMenu.drawMenu(g, (320 - confirmMenu.width) / 2, (240 - confirmMenu.height) / 2);

      if (popupState == 3) {
        g.setClip((320 - confirmMenu2.width) / 2 - 5, (240 - confirmMenu2.height) / 2 - 5, confirmMenu2.width + 12, confirmMenu2.height + 12);
        DrawUtil.drawBox(g, (320 - confirmMenu2.width) / 2 - 5, (240 - confirmMenu2.height) / 2 - 5, confirmMenu2.width + 10, confirmMenu2.height + 10, 16506512, 1057327, false);
        confirmMenu2.drawMenu(g, (320 - confirmMenu2.width) / 2, (240 - confirmMenu2.height) / 2);
      }
    }
  }

  public void paintItemPanel(Graphics g) {
    DrawUtil.drawPanel(g, backgroundImage2, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
    // Tab positions must match activeTab: 0 reads inventory.equips, 1 inventory.items and 2
    // inventory.questItems with itemTemplates.
    String[] tabNames = new String[]{"装备", "道具", "任务物品"};
    int offsetX = 0;

    for (int idx = 0; idx < tabNames.length; idx++) {
      g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
      int itemWidth = textRenderer.textWidth(tabNames[idx]) + 8;
      DrawUtil.drawPanel(g, cursorImage2, 5, 5, 16509317, panelX + 23 + offsetX, panelY + 47, itemWidth, 18);
      textRenderer.setColor(-10142461);
      textRenderer.setText(tabNames[idx]);
      textRenderer.drawText(g, tabNames[idx], panelX + 23 + offsetX + 4, panelY + 47 + 4);

      if (activeTab == idx) {
        g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
        DrawUtil.drawBox(g, panelX + 23 + offsetX + 1, panelY + 47 + 4, itemWidth - 2, 18, 16509317, -1, false);
        textRenderer.setColors(-267899, -3836667);
        textRenderer.setShadowText(tabNames[activeTab]);
        textRenderer.drawShadowText(g, tabNames[activeTab], panelX + 23 + offsetX + 4, panelY + 47 + 4);
      }

      offsetX += itemWidth + 6;
    }

    g.setClip(panelX, panelY, canvasWidthBase, canvasHeightBase);
    g.setColor(16421152);
    g.fillRect(panelX + 16, panelY + 70, 144, 14);
    textRenderer.setColor(-10142461);
    textRenderer.setText("名称");
    textRenderer.drawText(g, "名称", panelX + 30, panelY + 72);
    textRenderer.setColor(-10142461);
    textRenderer.setText("数量");
    textRenderer.drawText(g, "数量", panelX + 110, panelY + 72);
    itemMenu.setSpacing(16);
    itemMenu.drawList(g, panelX + 18, panelY + 85, 30, detailLabels);
    // The clip is widened to the full screen before drawing the description box, since the earlier
    // clip was limited to the panel area.
    g.setClip(0, 0, 320, 240);
    DrawUtil.drawBox(g, panelX + 16, panelY + 135, 144, 50, 16421152, 10444039, true);

    if (activeTab == 0) {
      if (itemMenu.itemCount != 0) {
        // The description is laid out again only when the selected entry's text id differs from
        // the one shown. This avoids rewrapping on every paint.
        if (descBox.textId != equipTemplates[((DataEntry) inventory.equips.elementAt(itemMenu.selectedIndex)).index].descId) {
          descBox.setStyle(0, 6438915, 201759);
          descBox.setText(equipTemplates[((DataEntry) inventory.equips.elementAt(itemMenu.selectedIndex)).index].descId, 135);

          // Text taller than 47 px is limited to 47 so it fits inside the 50 px box drawn at
          // panelY + 135.
          if (descBox.getTextHeight() >= 47) {
            descBox.setLimit(0, 6438915, 201759, 47);
          }
        }

        descBox.draw(g, panelX + 20, panelY + 137);
      }
    } else if (activeTab == 1 && useState == 0) {
      if (itemMenu.itemCount != 0) {
        if (descBox.textId != itemTemplates[((DataEntry) inventory.items.elementAt(itemMenu.selectedIndex)).index].descId) {
          descBox.setStyle(0, 6438915, 201759);
          descBox.setText(itemTemplates[((DataEntry) inventory.items.elementAt(itemMenu.selectedIndex)).index].descId, 135);

          if (descBox.getTextHeight() >= 47) {
            descBox.setLimit(0, 6438915, 201759, 47);
          }
        }

        descBox.draw(g, panelX + 20, panelY + 137);
      }
    } else if (activeTab == 2 && itemMenu.itemCount != 0) {
      if (descBox.textId != itemTemplates[((DataEntry) inventory.questItems.elementAt(itemMenu.selectedIndex)).index].descId) {
        descBox.setStyle(0, 6438915, 201759);
        descBox.setText(itemTemplates[((DataEntry) inventory.questItems.elementAt(itemMenu.selectedIndex)).index].descId, 135);

        if (descBox.getTextHeight() >= 47) {
          descBox.setLimit(0, 6438915, 201759, 47);
        }
      }

      descBox.draw(g, panelX + 20, panelY + 137);
    }

    // useState 1 is target picking. It shows the character list with a live HP/MP preview of the
    // hero under the cursor.
    if (useState == 1) {
      g.setClip((320 - characterList.width) / 2 - 5 - 1, 104, characterList.width + 10 + 2, characterList.height + 10 + 2 + 50);
      DrawUtil.drawBox(g, (320 - characterList.width) / 2 - 5, 105, characterList.width + 10, characterList.height + 10 + 50, 16506512, 1057327, false);
      characterList.drawMenu(g, (320 - characterList.width) / 2, 110);
      // A full-screen clip is used here because the HP/MP rows are drawn below the menu box.
      g.setClip(0, 0, 320, 240);
      // The cursor position in characterList is also a position in partyMembers, so both lists
      // must have the same order.
      int heroSlot = findPartyIndex(((DataEntry) partyMembers.elementAt(characterList.selectedIndex)).index);
      DrawUtil.drawBox(g, (320 - characterList.width) / 2 + 15 + 40, 90 + characterList.height + 10 + 15 + 3 + 5, 85, 10, 8276794, 665915, true);
      // Bar width is the HP percentage scaled to 83 px. The percentage is truncated first: hp 37
      // of maxHp 120 gives 30, then 30*83/100 = 24 px. maxHp must be nonzero or this divides by
      // zero.
      drawFrame(g, (320 - characterList.width) / 2 + 15 + 40 + 1, 90 + characterList.height + 10 + 15 + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
      DrawUtil.drawBox(g, (320 - characterList.width) / 2 + 15 + 40, 90 + characterList.height + 10 + 15 + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
      drawFrame(g, (320 - characterList.width) / 2 + 15 + 40 + 1, 90 + characterList.height + 10 + 15 + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
      DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, (320 - characterList.width) / 2 + 15 + 80, 90 + characterList.height + 10 + 15);
      DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, (320 - characterList.width) / 2 + 15 + 80, 90 + characterList.height + 10 + 15 + 20);
      textRenderer.setColors(-7545312, -16111301);
      textRenderer.setShadowText("生命：");
      textRenderer.drawShadowText(g, "生命：", (320 - characterList.width) / 2 + 15, 90 + characterList.height + 10 + 15 + 3);
      textRenderer.setColors(-16253697, -16111301);
      textRenderer.setShadowText("魔法：");
      textRenderer.drawShadowText(g, "魔法：", (320 - characterList.width) / 2 + 15, 90 + characterList.height + 10 + 15 + 3 + 20);
    } else if (useState == 2) {
      // The counter drops once per paint, so the animation length is counted in paints, not time.
      // Painting this panel more often than once per frame speeds it up.
      animStep--;

      // targetMode 0 heals only the hero picked in characterList, using gains slot 0. Any other
      // value applies gains to every party member.
      if (targetMode == 0) {
        int heroSlot = findPartyIndex(((DataEntry) partyMembers.elementAt(characterList.selectedIndex)).index);
        int baseY = 90;
        g.setClip(0, 0, 320, 240);
        DrawUtil.drawBox(g, 0, baseY - 10, 320, 60, 16506512, 1057327, false);
        DrawUtil.drawBox(g, 135, baseY + 3 + 5, 85, 10, 8276794, 665915, true);
        drawFrame(g, 136, baseY + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
        DrawUtil.drawBox(g, 135, baseY + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
        drawFrame(g, 136, baseY + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
        DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, 170, baseY);
        DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, 170, baseY + 20);
        textRenderer.setColors(-7545312, -16111301);
        textRenderer.setShadowText("生命：");
        textRenderer.drawShadowText(g, "生命：", 95, baseY + 3);
        textRenderer.setColors(-16253697, -16111301);
        textRenderer.setShadowText("魔法：");
        textRenderer.drawShadowText(g, "魔法：", 95, baseY + 3 + 20);
        DrawUtil.drawImage(g, portraits[findSlotIndex(((DataEntry) partyMembers.elementAt(characterList.selectedIndex)).index)], 15, baseY, 0);

        // Spread the restored HP/MP over animSteps frames; the last step adds the remainder
        if (animStep > 0) {
          heroes[heroSlot].hp += hpGains[0] / animSteps;
          heroes[heroSlot].mp += mpGains[0] / animSteps;
        } else if (animStep == 0) {
          // Worked example: a gain of 50 over 4 steps adds 50/4 = 12 on each of the three positive
          // steps and 50 - 12*3 = 14 here, so the total is exactly 50. This holds only if the
          // positive branch ran animSteps - 1 times.
          heroes[heroSlot].hp += hpGains[0] - hpGains[0] / animSteps * (animSteps - 1);
          heroes[heroSlot].mp += mpGains[0] - mpGains[0] / animSteps * (animSteps - 1);
        } else if (animStep == -animSteps) {
          // Animation finished: rebuild the list of the current tab
          String[] labels;
          String[] labels2;
          String[] labels3;

          if (activeTab == 0) {
            labels = new String[inventory.equips.size()];
            // detailLabels is rebuilt in step with labels, so each count string sits at the same
            // index as its item name for drawList.
            detailLabels = null;
            detailLabels = new String[inventory.equips.size()];

            for (int n = 0; n < labels.length; n++) {
              labels[n] = equipTemplates[((DataEntry) inventory.equips.elementAt(n)).index].name;
              // Appending to a StringBuffer turns the count into text for the quantity column.
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.equips.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels, 3, 135, false);
          } else if (activeTab == 1) {
            labels2 = new String[inventory.items.size()];
            detailLabels = null;
            detailLabels = new String[inventory.items.size()];

            for (int n = 0; n < labels2.length; n++) {
              labels2[n] = itemTemplates[((DataEntry) inventory.items.elementAt(n)).index].name;
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.items.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels2, 3, 135, false);
          } else if (activeTab == 2) {
            labels3 = new String[inventory.questItems.size()];
            detailLabels = null;
            detailLabels = new String[inventory.questItems.size()];

            for (int n = 0; n < labels3.length; n++) {
              labels3[n] = itemTemplates[((DataEntry) inventory.questItems.elementAt(n)).index].name;
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.questItems.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels3, 3, 135, false);
          }

          // Returning to 0 ends the use flow. The list was rebuilt first so names and counts show
          // the inventory after the gains were applied.
          useState = 0;
        }
      } else {
        // Party rows are 45 px tall and centred vertically as a block.
        int startY = (240 - 45 * partyMembers.size()) / 2;
        g.setClip(-1, startY - 10 - 1, 322, 45 * partyMembers.size() + 2 + 30);
        DrawUtil.drawBox(g, 0, startY - 10, 320, 45 * partyMembers.size() + 10, 16506512, 1057327, false);

        for (int n = 0; n < partyMembers.size(); n++) {
          // Each row is clipped to its own 47 px band so one hero's drawing cannot spill into the
          // next row.
          g.setClip(-1, startY + 45 * n - 10 - 1, 322, 47);
          int heroSlot = findPartyIndex(((DataEntry) partyMembers.elementAt(n)).index);
          DrawUtil.drawBox(g, 135, startY + 45 * n + 3 + 5, 85, 10, 8276794, 665915, true);
          drawFrame(g, 136, startY + 45 * n + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
          DrawUtil.drawBox(g, 135, startY + 45 * n + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
          drawFrame(g, 136, startY + 45 * n + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
          DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, 170, startY + 45 * n);
          DrawUtil.drawBar(g, statIcons, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, 170, startY + 45 * n + 20);
          textRenderer.setColors(-7545312, -16111301);
          textRenderer.setShadowText("生命：");
          textRenderer.drawShadowText(g, "生命：", 95, startY + 45 * n + 3);
          textRenderer.setColors(-16253697, -16111301);
          textRenderer.setShadowText("魔法：");
          textRenderer.drawShadowText(g, "魔法：", 95, startY + 45 * n + 3 + 20);
          DrawUtil.drawImage(g, portraits[findSlotIndex(((DataEntry) partyMembers.elementAt(n)).index)], 15, startY + 45 * n - 5, 0);
        }

        // In party mode, hpGains and mpGains are indexed by party position n, not by hero slot.
        // Their order must match partyMembers.
        if (animStep > 0) {
          for (int n = 0; n < partyMembers.size(); n++) {
            int heroSlot = findPartyIndex(((DataEntry) partyMembers.elementAt(n)).index);
            heroes[heroSlot].hp += hpGains[n] / animSteps;
            heroes[heroSlot].mp += mpGains[n] / animSteps;
          }
        } else if (animStep == 0) {
          for (int n = 0; n < partyMembers.size(); n++) {
            int heroSlot = findPartyIndex(((DataEntry) partyMembers.elementAt(n)).index);
            heroes[heroSlot].hp += hpGains[n] - hpGains[n] / animSteps * (animSteps - 1);
            heroes[heroSlot].mp += mpGains[n] - mpGains[n] / animSteps * (animSteps - 1);
          }
        } else if (animStep == -animSteps) {
          String[] labels;
          String[] labels2;
          String[] labels3;

          if (activeTab == 0) {
            labels = new String[inventory.equips.size()];
            detailLabels = null;
            detailLabels = new String[inventory.equips.size()];

            for (int n = 0; n < labels.length; n++) {
              labels[n] = equipTemplates[((DataEntry) inventory.equips.elementAt(n)).index].name;
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.equips.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels, 3, 135, false);
          } else if (activeTab == 1) {
            labels2 = new String[inventory.items.size()];
            detailLabels = null;
            detailLabels = new String[inventory.items.size()];

            for (int n = 0; n < labels2.length; n++) {
              labels2[n] = itemTemplates[((DataEntry) inventory.items.elementAt(n)).index].name;
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.items.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels2, 3, 135, false);
          } else if (activeTab == 2) {
            labels3 = new String[inventory.questItems.size()];
            detailLabels = null;
            detailLabels = new String[inventory.questItems.size()];

            for (int n = 0; n < labels3.length; n++) {
              labels3[n] = itemTemplates[((DataEntry) inventory.questItems.elementAt(n)).index].name;
              detailLabels[n] = new StringBuffer().append(((DataEntry) inventory.questItems.elementAt(n)).count).append("").toString();
            }

            itemMenu.setItems(labels3, 3, 135, false);
          }

          useState = 0;
        }
      }
    }
  }

}
