#!/usr/bin/env python3
"""Writes src/main/assets/evt00_data, the game's script, in the format jp.co.cymevan.script.ScriptEngine reads.

Run from the project root:  python3 data/evt00_data.py

File format (all numbers big-endian and unsigned; a string is a u16 byte length and that many UTF-8 bytes):
    u16 entry count, then per entry: string name, u32 offset of its first command from the start of the file
    commands, each a u16 number followed by its arguments:
        0     end of the entry (or return to the entry that called it)
        1     message: string name, string text; the script waits while the palette shows it
        2     call: u16 (0), string file, string entry
        1000  load table: u16 table number, then the table's bytes as ScenarioLoader.loadTable reads them
A u16 list ends at 0xFFFF and a u8 list at 0xFF (ScenarioLoader sign-extends them to -1).
Texts come in pairs: language 0 (Chinese) first, then English, which ScenarioLoader reads for the other languages.
"""
import os
import struct

END, LOAD_TABLE = 0, 1000
NONE = -1


class Out:
    def __init__(self):
        self.data = bytearray()

    def u8(self, value):
        self.data += struct.pack('>B', value & 0xFF)

    def u16(self, value):
        self.data += struct.pack('>H', value & 0xFFFF)

    def u32(self, value):
        self.data += struct.pack('>I', value)

    def text(self, text):
        raw = text.encode('utf-8')
        self.u16(len(raw))
        self.data += raw


# ---------------------------------------------------------------- table 0: ENTRY_00_INIT

PLACES = [(0, '庭院', 0, 0), (1, '檐廊', 12, -8)]          # id, name, x and y offset
AREAS = [(0, [(0, 0), (640, 0), (640, 480), (0, 480)])]     # id, polygon points

FIXED_TEXTS = ['文本%02d' % i for i in range(90)]         # exactly 90, no terminator

# Image groups: group -> image ids; image id N loads the asset sysimg_N (en_sysimg_N first for English).
MENU_BUTTONS = [654, 651, 648, 660, 657, 656, 661, 655, 659]  # main menu grid (GameScene.buttonLayout)
PANEL_BUTTONS = [664, 644, 663, 649, 665, 653, 662, 650]      # menu sub-panels (GameScene.hintTables)
CELL_FRAMES = [2, 3, 4, 5, 6, 7]                              # album cell frames (GameScene.frameIndices)
IMAGE_GROUPS = {
    # title and loading screen, language choice and the first yes/no box
    0: [636, 637, 638, 639, 640, 641, 23, 25, 30, 31, 758, 595, 13],
    # loaded once while loading (at most 100 entries) and never released: everything several screens share
    1: [652, 647, 14, 15, 13, 758, 595, 23, 25, 30, 31,
        748, 749, 750, 751, 752, 753,
        755, 756, 760, 666, 722, 699, 696,
        642, 643, 646, 16, 17, 40, 684, 734,
        10, 36, 597, 680, 681, 682, 683, 715, 716, 717, 718, 719, 720, 721, 636, 637,
        700, 701, 702, 703, 735, 704, 22, 713, 714, 11, 0] + MENU_BUTTONS + PANEL_BUTTONS + CELL_FRAMES,
    2: list(range(565, 575)) + [592, 594],                  # help
    3: [623, 742, 18, 697, 723, 626, 627, 624, 625, 628, 629, 757, 711, 712, 630, 631, 632, 633, 634, 635,
        754, 724, 725, 12, 50, 51, 52, 53, 692],            # goods shop, coin store, goods list
    # the yard background: loaded by name (loadBackground), listed so that releasing group 4 frees it
    4: list(range(54, 66)) + [114],
    5: [727, 728, 729, 730, 731, 732, 733],                 # treasure board
    6: [736, 737, 738, 739, 740, 741, 727, 729, 8, 9, 24, 27],  # catbook
    14: [677, 679, 669, 670, 671, 672, 41, 673, 674, 675, 754],  # room patterns
    15: [],
    16: [690, 38, 726, 39, 37, 685, 686, 19, 26, 32],      # support
    17: [8, 9, 24, 27, 736, 737, 738, 739, 740, 741, 727, 729],  # albums
    18: [689, 690, 687],                                    # gifts
    19: [576, 577],                                         # pictures in help and advice
    20: [706, 707, 708, 709],                               # goods placement
    21: [23, 25, 30, 31, 641],                              # images with words, dropped when the language changes
    24: [21, 28, 623, 599, 600, 622, 625, 626, 710, 82, 83, 84, 85, 86],  # wallpapers
}

# System messages 0..6, shown in every language (one text each): a Chinese line, then English lines.
MESSAGES = [
    (0, '买下的壁纸可以随时保存到手机%rSave bought wallpapers to your%rdevice as often as you like.'),
    (1, '保存后可以设为锁屏或桌面%rOnce saved, show them on your%rlock screen or background.'),
    (2, '具体方法请看手机的说明书%rSee your device\'s manual%rfor how to do it.'),
    (3, '买下了【壁纸】%rYou bought a [wallpaper].'),
    (4, '【壁纸】已经保存到手机了%rThe [wallpaper] was saved%rto your device.'),
    (5, '买下【壁纸】并保存到了手机%rYou bought a [wallpaper] and%rsaved it to your device.'),
    (6, '买下的壁纸可以随时保存%rYou can save bought wallpapers%ras often as you like.'),
]
SOUNDS = [(i, 'se_%02d' % i) for i in range(12)]           # soundNames[0..11]
DROPPED_TEXTS = [(0, '备用')]

# Help sections 0..9 and advice rows (by advice id). A cell is ('text', zh, en[, centred]) or ('image', image id).
LINE = 40            # height of a text line
PICTURE = 108        # height given to a picture in an advice box
HELP = [
    [('image', 576), ('text', '在庭院里摆好猫粮和玩具', 'Put out food and goodies in your yard.'),
     ('text', '你不在的时候猫咪会来玩', 'Cats visit while you are away.')],
    [('text', '猫粮吃完了就补上吧', 'Refill the food when it runs out.'),
     ('text', '好的猫粮会引来更多猫咪', 'Better food draws more cats.')],
    [('text', '在【物品清单】里摆放玩具', 'Set out goodies from the [Goodies] list.')],
    [('text', '猫咪会送来小鱼干作为谢礼', 'Cats leave fish to thank you.'),
     ('text', '用小鱼干在商店买东西', 'Spend fish in the shop.')],
    [('text', '来过的猫咪会记在图鉴里', 'Cats that visited appear in the Catbook.')],
    [('text', '拍下的照片会放进相册', 'Photos you take go into albums.')],
    [('text', '常来的猫咪有时会留下宝物', 'Regular visitors may leave a memento.')],
    [('text', '商店里有猫粮和玩具', 'The shop sells food and goodies.')],
    [('text', '买下的壁纸可以保存到手机', 'Bought wallpapers can be saved to your device.')],
    [('text', '可以调整音量和语言', 'Change volume and language in Settings.', True)],
]
ADVICE = {
    10: [('text', '欢迎来到猫咪庭院！', 'Welcome to your yard!', True), ('image', 577),
         ('text', '打开菜单去商店看看吧', 'Open the menu and visit the shop.')],
    11: [('text', '先买一个【纸箱】吧', 'First, buy a [Cardboard Box].')],
    12: [('text', '现在只能买【纸箱】', 'Only the [Cardboard Box] for now.')],
    13: [('text', '买好了！', 'Bought it!', True), ('text', '去【物品清单】摆出来吧', 'Set it out from the [Goodies] list.')],
    14: [('text', '请选择【纸箱】', 'Choose the [Cardboard Box].')],
    15: [('text', '选一个地方放纸箱', 'Pick a spot for the box.')],
    16: [('text', '再摆上【普通猫粮】吧', 'Now put out some [Basic Food].')],
    17: [('text', '好像有猫咪要来了……', 'A cat seems to be coming...')],
    18: [('text', '有猫咪来了！', 'A cat came!', True), ('text', '收下这些小鱼干吧', 'Take these fish to start.')],
    19: [('text', '以后也常来看看吧', 'Come back and check often!')],
    20: [('text', '庭院扩大了！', 'Your yard got bigger!', True)],
    21: [('text', '数据已经更新了', 'Your save data was updated.')],
    22: [('text', '新增了一些功能', 'Some new features were added.')],
    24: [('text', '需要先扩建庭院', 'Expand your yard first.')],
    25: [('text', '将打开邮件应用', 'Your mail app will open.')],
    26: [('text', '可以更换房间的样式了', 'You can change room patterns now.')],
    27: [('text', '下次更换样式半价', 'Your next pattern is half price.')],
    30: [('text', '解锁了新的壁纸！', 'A new wallpaper was unlocked!', True)],
}
SPECIAL_DAYS = [(2026, 2, 22), (2027, 2, 22)]               # year, month, day


def cell(o, c):
    """One help or advice cell: type 0 text (zh, flags, height, en, height) or type 1 picture (id, flags, height)."""
    if c[0] == 'text':
        flags = 3 if len(c) > 3 and c[3] else 0     # bit n: centred for language n
        o.u16(0)
        o.text(c[1])
        o.u8(flags)
        o.u16(LINE)
        o.text(c[2])
        o.u16(LINE)
    else:
        o.u16(1)
        o.u16(c[1])
        o.u8(3)
        o.u16(PICTURE)


def table0(o):
    for pid, name, dx, dy in PLACES:
        o.u8(pid)
        o.text(name)
        o.u8(dx)
        o.u8(dy)
    o.u8(NONE)
    for aid, points in AREAS:
        o.u8(aid)
        o.u8(len(points))
        for x, y in points:
            o.u16(x)
            o.u16(y)
    o.u8(NONE)
    for text in FIXED_TEXTS:
        o.text(text)
    for group in range(25):
        ids = IMAGE_GROUPS.get(group, [])
        o.u16(group)
        o.u16(len(ids))
        for image in ids:
            o.u16(image)
            o.text('%d' % image)
        o.u16(NONE)
    o.u16(NONE)
    for mid, text in MESSAGES:
        o.u16(mid)
        o.text(text)
    o.u16(NONE)
    for sid, name in SOUNDS:
        o.u8(sid)
        o.text(name)
    o.u8(NONE)
    for did, text in DROPPED_TEXTS:
        o.u16(did)
        o.text(text)
    o.u16(NONE)
    for row in HELP:
        for c in row:
            cell(o, c)
        o.u16(NONE)
    for aid in sorted(ADVICE):
        o.u16(aid)
        for c in ADVICE[aid]:
            cell(o, c)
        o.u16(NONE)
    o.u16(NONE)
    for y, m, d in SPECIAL_DAYS:
        o.u16(y)
        o.u16(m)
        o.u16(d)
    o.u16(NONE)


# ---------------------------------------------------------------- goods and the places cats take on them

# Goods: id -> (zh name, en name, img_goods index, zh/en shop text, zh/en list text, collected (counted stock),
#               animation slot, foodStage (0 small, 1 large, 2 not placed, 3 food), category, goodsStats[14])
FOOD, GOODS, ROOM = 1, 2, 3
GOODS_BASE = [
    (0, '普通猫粮', 'Basic Food', 0, '最普通的猫粮%r吃完还会补上', 'Plain cat food.%rIt never runs out.',
     '最普通的猫粮', 'Plain cat food.', True, 0, 3, FOOD),
    (98, '高级猫粮', 'Premium Food', 1, '香喷喷的高级猫粮', 'Tasty premium food.',
     '香喷喷的高级猫粮', 'Tasty premium food.', True, 1, 3, FOOD),
    (1, '金枪鱼罐头', 'Tuna Can', 2, '猫咪最爱的罐头', 'A can cats love.',
     '猫咪最爱的罐头', 'A can cats love.', True, 2, 3, FOOD),
    (2, '生鱼片', 'Sashimi', 3, '新鲜的生鱼片%r猫咪会排队来吃', 'Fresh sashimi.%rCats line up for it.',
     '新鲜的生鱼片', 'Fresh sashimi.', True, 3, 3, FOOD),
    (96, '豪华罐头', 'Deluxe Can', 4, '只在特别的日子吃', 'For special days.',
     '只在特别的日子吃', 'For special days.', True, 4, 3, FOOD),
    (90, '鲣鱼罐头', 'Bonito Can', 5, '鲣鱼的香味', 'Smells of bonito.',
     '鲣鱼的香味', 'Smells of bonito.', True, 5, 3, FOOD),
    (4, '纸箱', 'Cardboard Box', 6, '猫咪喜欢钻进去', 'Cats love to climb in.',
     '猫咪喜欢钻进去', 'Cats love to climb in.', False, 6, 0, GOODS),
    (5, '坐垫', 'Cushion', 7, '软绵绵的坐垫', 'A soft cushion.',
     '软绵绵的坐垫', 'A soft cushion.', False, 7, 0, GOODS),
    (10, '猫爬架', 'Cat Tower', 8, '高高的猫爬架%r要放在大的地方', 'A tall tower.%rNeeds a large spot.',
     '高高的猫爬架', 'A tall tower.', False, 8, 1, GOODS),
    (95, '扩建庭院', 'Yard Expansion', 9, '把庭院扩大一倍', 'Doubles the size of your yard.',
     '庭院扩大了', 'Your yard is bigger.', False, 9, 2, GOODS),
]
GOODS_BASE2 = [
    (250, '原来的房间', 'Original Room', 10, '回到原来的房间样子', 'Back to the original room.',
     '换回原来的房间', 'Renovate back to the original room.', False, 10, 2, ROOM),
]
# Auto-set weights (goodsStats columns 0-3 seasons, 4-5 outer and inner spots, 6-13 rooms 0-7).
GOODS_STATS = {4: [0, 0, 0, 0, 0, 10, 10, 0, 0, 0, 0, 0, 0, 0], 5: [0, 0, 0, 0, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0]}

# Places cats take (actions): action -> (goods id, variants as (animation, motion)); position order follows the list.
ACTIONS = [
    (0, 0, [(0, 0), (1, 0)]), (1, 0, [(0, 0)]),
    (2, 98, [(0, 0)]), (3, 98, [(0, 0)]),
    (4, 1, [(0, 0)]), (5, 1, [(0, 0)]),
    (6, 2, [(0, 0)]), (7, 2, [(0, 0)]),
    (8, 96, [(0, 0)]), (9, 96, [(0, 0)]),
    (10, 90, [(0, 0)]), (11, 90, [(0, 0)]),
    (12, 4, [(2, 0), (2, 1)]), (13, 4, [(1, 0)]),
    (14, 5, [(1, 0)]),
    (15, 10, [(2, 0)]), (16, 10, [(1, 0)]),
]
CAPACITY = {0: 2, 98: 2, 1: 2, 2: 2, 96: 2, 90: 2, 4: 2, 5: 1, 10: 2}   # cats a goods holds at once
NOTES = [(0, '猫咪喜欢安静的地方', 0, 1), (1, '猫咪喜欢高的地方', 1, 2)]


def goods_list(o, goods):
    for (gid, zh, en, image, shop_zh, shop_en, list_zh, list_en, collected, slot, stage, category) in goods:
        o.u16(gid)
        o.text(zh)
        o.u16(image)
        o.text(shop_zh)
        o.text(list_zh)
        o.u8(1 if collected else 0)
        o.u16(slot)
        for variant in range(3):            # anm_goods_anime animation per variant
            o.u16(slot)
        o.u8(stage)
        o.u8(category)
        o.text(en)
        o.text(shop_en)
        o.text(list_en)
        o.u8(0)
        for value in GOODS_STATS.get(gid, [0] * 14):
            o.u16(value)
    o.u16(NONE)


def table2(o):
    for action, gid, variants in ACTIONS:
        o.u16(action)
        o.u16(gid)                           # objectX: the goods this place belongs to
        o.u16(0)
        o.u16(NONE)                          # no goods frame is swapped while a cat is here
        for i in range(6):
            if i < len(variants):
                anim, motion = variants[i]
                o.u16(anim)
                o.u16(motion)                # digits: motion, goods variant * 10, reward * 100
            else:
                o.u16(NONE)
                o.u16(0)
    o.u16(NONE)
    for gid in sorted(CAPACITY):
        o.u16(gid)
        o.u16(CAPACITY[gid])
    o.u16(NONE)
    for nid, text, key, value in NOTES:
        o.u16(nid)
        o.text(text)
        o.u16(key)
        o.u16(value)
    o.u16(NONE)


# ---------------------------------------------------------------- table 1: ENTRY_01_NEKO

# The eight per-action numbers (eight arrays of ScenarioLoader's table 1) carry one value: the arrival chance out
# of 10000, also used as the reward multiplier; the season and special-day bonuses are scaled by the cats'
# bonus scores, which are 0, so they leave the chance as it is.
CHANCE = {a: 3000 for a, _, _ in ACTIONS}
for a in range(0, 12):
    CHANCE[a] = 4000

# Cats: id -> zh name, en name, zh/en description, zh/en character, archive name (id < 100) or special index,
#             face index, power, treasure id, rank, rates per action (default 0)
FOOD_ACTIONS = list(range(0, 12))
CATS = [
    (0, '小白', 'Snowball', '喜欢纸箱', 'Loves boxes', '温顺', 'Gentle', 'img_neko_00', 0, 40, 1, 25,
     dict([(a, 20) for a in FOOD_ACTIONS] + [(12, 30), (13, 30), (14, 10), (15, 10), (16, 10)])),
    (1, '小黑', 'Smokey', '总是在睡觉', 'Always asleep', '悠闲', 'Laid-back', 'img_neko_01', 1, 55, 2, 20,
     dict([(a, 20) for a in FOOD_ACTIONS] + [(12, 10), (13, 10), (14, 30), (15, 10), (16, 10)])),
    (2, '花花', 'Patches', '很会撒娇', 'Very cuddly', '亲人', 'Friendly', 'img_neko_02', 2, 35, 3, 22,
     dict([(a, 20) for a in FOOD_ACTIONS] + [(12, 20), (13, 20), (14, 20), (15, 20), (16, 20)])),
    (3, '胖胖', 'Chubby', '吃得很多', 'Eats a lot', '贪吃', 'Greedy', 'img_neko_03', 3, 90, 63, 30,
     dict([(a, 30) for a in FOOD_ACTIONS] + [(14, 10), (15, 30), (16, 30)])),
    (105, '猫大人', 'Lord Whiskers', '偶尔会来', 'Visits now and then', '高傲', 'Proud', 0, 4, 120, 4, 10,
     {2: 10, 3: 10, 6: 10, 7: 10, 15: 10, 16: 10}),
]
# Mutual liking in percent: a cat already on a goods changes the others' chance to come to it.
PAIR_COLUMNS = [0, 1]
PAIR_ROWS = [(0, [0, 20]), (1, [20, 0]), (2, [10, 10])]


def table1(o):
    actions = [a for a, _, _ in ACTIONS]
    for a in actions:
        o.u16(a)
    o.u16(NONE)
    for column in range(8):
        for a in actions:
            o.u16(CHANCE[a])
    for a in actions:                        # special motion allowed
        o.u16(0)
    for a in actions:                        # bonus motion allowed, a list of its own
        o.u16(0)
    o.u16(NONE)
    for (cid, zh, en, desc_zh, desc_en, char_zh, char_en, archive, face, power, treasure, rank, rates) in CATS:
        o.u16(cid)
        o.text(zh)
        o.text(desc_zh)
        o.text(char_zh)
        if cid < 100:
            o.text(archive)
        else:
            o.u16(archive)
        o.u16(face)
        o.text(en)
        o.text(desc_en)
        o.text(char_en)
        o.u16(power)
        o.u16(treasure)
        o.u16(rank)                          # fish per step of stay; 20 and up pays fish, below pays gold fish
        o.u16(0)                             # bonus score
        weights = [1] * 7 if cid < 100 else [0, 1, 1, 1, 1, 1, 1]
        for w in weights:                    # chance multiplier per food in the bowl
            o.u16(w)
        o.u16(0)
        o.u16(0)
        for a in actions:
            o.u16(rates.get(a, 0))
    o.u16(NONE)
    for c in PAIR_COLUMNS:
        o.u16(c)
    o.u16(NONE)
    for cid, values in PAIR_ROWS:
        o.u16(cid)
        for v in values:
            o.u16(v)
    o.u16(NONE)


# ---------------------------------------------------------------- table 3: ENTRY_03_SHOP

# Shop rows: goods id, price, paid in gold fish, amount (0 goods; 1-9 servings of food)
SHOP = [
    (98, 30, False, 1), (1, 40, False, 1), (90, 60, False, 1), (96, 3, True, 1), (2, 5, True, 1),
    (4, 30, False, 0), (5, 120, False, 0), (10, 15, True, 0), (95, 200, False, 0), (250, 2, True, 0),
]
# Wallpapers: id, icon image, name (texture and drawable), cats and visits needed, cats whose memento is needed,
#             goods owned needed, paid in gold fish, price, two goods that must be in stock (-1 none)
# The list draws the pages beside the current one with an index that stays positive only from five wallpapers on.
WALLPAPERS = [
    (0, 82, 'kabegami_00', [], 0, [], 3, False, 100, (NONE, NONE)),
    (1, 83, 'kabegami_01', [0], 1, [0], 1, True, 5, (4, NONE)),
    (2, 84, 'kabegami_02', [1], 5, [], 0, False, 150, (NONE, NONE)),
    (3, 85, 'kabegami_03', [2], 5, [2], 0, True, 10, (NONE, NONE)),
    (4, 86, 'kabegami_04', [3], 10, [3], 0, True, 20, (NONE, NONE)),
]


def table3(o):
    for gid, price, gold, amount in SHOP:
        o.u16(gid)
        o.u16(price)
        o.u8(1 if gold else 0)
        o.u16(amount)
    o.u16(NONE)
    for (wid, icon, name, cats, visits, mementos, owned, gold, price, need) in WALLPAPERS:
        o.u16(wid)
        o.u16(icon)
        o.text(name)
        for cat in cats:
            o.u16(cat)
        o.u16(NONE)
        if cats:
            o.u16(visits)
            o.u16(0)
        for cat in mementos:
            o.u16(cat)
        o.u16(NONE)
        o.u16(owned)
        o.u16(1 if gold else 0)
        o.u16(price)
        o.u16(need[0])
        o.u16(need[1])
    o.u16(NONE)


# ---------------------------------------------------------------- table 4: ENTRY_04_TAKARA

# Mementos in board order: id (flag 100 + id), names, descriptions, picture (index into TAKARA_IMAGES).
# Memento 63 is the jar that restarts the game; its picture 62 grows through 63-65 while the timer runs.
# The game writes the jar's description into board slot 62, so the board holds ids 0-63 in order; id 49 is
# left out, as the loader gives it no slot of its own. Ids not named here are plain placeholders.
NAMED_MEMENTOS = [
    (1, '铃铛', 'Bell', '清脆的小铃铛', 'A little bell that rings.', 0),
    (2, '毛线球', 'Yarn Ball', '有点散开的毛线球', 'A yarn ball, a bit undone.', 1),
    (3, '羽毛', 'Feather', '轻飘飘的羽毛', 'A light feather.', 2),
    (4, '金项圈', 'Gold Collar', '闪闪发光的项圈', 'A shining collar.', 3),
    (63, '神秘的罐子', 'Mysterious Jar', '装着柔软细腻的粉末', 'It contains soft, fine powder.', 4),
]
MEMENTOS = [next((m for m in NAMED_MEMENTOS if m[0] == mid),
                 (mid, '宝物%d' % mid, 'Memento %d' % mid, '猫咪留下的东西', 'Something a cat left.', mid % 4))
            for mid in range(64) if mid != 49]
TAKARA_IMAGES = [0, 1, 2, 3, 62]                            # img_takara indices


def table4(o):
    for mid, zh, en, desc_zh, desc_en, picture in MEMENTOS:
        o.u16(mid)
        o.text(zh)
        o.text(desc_zh)
        o.u16(picture)
        o.text(en)
        o.text(desc_en)
    o.u16(NONE)
    o.u16(len(TAKARA_IMAGES))
    for image in TAKARA_IMAGES:
        o.u16(image)


# ---------------------------------------------------------------- the file

ENTRIES = [
    ('ENTRY_00_INIT', 0, table0),
    ('ENTRY_01_NEKO', 1, table1),
    ('ENTRY_02_GOODS', 2, table2),
    ('ENTRY_03_SHOP', 3, table3),
    ('ENTRY_04_TAKARA', 4, table4),
    ('ENTRY_05_GOODS_BASE', 5, lambda o: goods_list(o, GOODS_BASE)),
    ('ENTRY_06_GOODS_BASE2', 6, lambda o: goods_list(o, GOODS_BASE2)),
]


def build():
    bodies = []
    for name, table, write in ENTRIES:
        o = Out()
        o.u16(LOAD_TABLE)
        o.u16(table)
        write(o)
        o.u16(END)
        bodies.append((name, o.data))
    head = Out()
    head.u16(len(bodies))
    size = 2 + sum(2 + len(name.encode('utf-8')) + 4 for name, _ in bodies)
    offset = size
    for name, body in bodies:
        head.text(name)
        head.u32(offset)
        offset += len(body)
    return bytes(head.data) + b''.join(body for _, body in bodies)


if __name__ == '__main__':
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
    path = os.path.join(root, 'src', 'main', 'assets', 'evt00_data')
    with open(path, 'wb') as f:
        f.write(build())
