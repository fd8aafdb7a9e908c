#!/usr/bin/env python3
"""Writes placeholder art and silent sounds for every asset the game loads into src/main/assets/.

Run from anywhere:  python3 data/art.py   (python3 standard library only; re-run after data/evt00_data.py changes)

Each image is one solid shape (a rectangle filling the image, or an ellipse on a transparent ground) in a colour
that tells it apart, sized as the code draws it or as its hit area; buttons and titles carry a short word drawn
with the tiny pixel font below, digit strips carry their digits. Formats (see GlHost): images <name>.png, packs
are folders <pack>/<i>.png or <pack>/<i>.anm (text animations), sounds <name>.wav. The names the script data
makes the game load (image groups, sounds, cats, goods, mementos, wallpapers) are read from evt00_data.py.
Every .png, .anm and .wav under the assets folder is removed first, so a re-run leaves exactly this set.
"""
import colorsys
import os
import struct
import sys
import wave
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'assets')
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True
import evt00_data as D  # noqa: E402

# Pixel font, 5 rows high: 15 bits per glyph (3 wide) or 25 (5 wide), rows top to bottom, left pixel first.
FONT = {
    'A': '010101111101101', 'B': '110101110101110', 'C': '011100100100011', 'D': '110101101101110',
    'E': '111100110100111', 'F': '111100110100100', 'G': '011100101101011', 'H': '101101111101101',
    'I': '111010010010111', 'J': '001001001101010', 'K': '101101110101101', 'L': '100100100100111',
    'O': '010101101101010', 'P': '110101110100100',
    'Q': '010101101110011', 'R': '110101110101101', 'S': '011100010001110', 'T': '111010010010010',
    'U': '101101101101111', 'V': '101101101101010', 'X': '101101010101101',
    'Y': '101101010010010', 'Z': '111001010100111', '0': '111101101101111', '1': '010110010010111',
    '2': '110001010100111', '3': '110001010001110', '4': '101101111001001', '5': '111100110001110',
    '6': '011100111101111', '7': '111001010010010', '8': '111101111101111', '9': '111101111001110',
    '+': '000010111010000', '-': '000000111000000', '<': '001010100010001', '>': '100010001010100',
    '?': '110001010000010', '!': '010010010000010', '/': '001001010100100', '(': '010100100100010',
    ')': '010001001001010', ' ': '000000000000000',
    'M': '1000111011101011000110001', 'N': '1000111001101011001110001', 'W': '1000110001101011101110001',
}
DARK, LIGHT = (30, 30, 30, 255), (255, 255, 255, 255)
written = []


# ---------------------------------------------------------------- files

def save(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    written.append(name)


def chunk(kind, body):
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)


def png(name, w, h, colour, shape='rect', word=None, digits=None):
    """One solid shape (rect fills the image, ellipse sits on transparent) with an optional word or digit strip."""
    colour = tuple(colour) + (255,) * (4 - len(colour))
    rows = []
    for y in range(h):
        if shape == 'rect':
            rows.append(bytearray(bytes(colour) * w))
            continue
        row = bytearray(4 * w)
        dy = (y + 0.5 - h / 2) / (h / 2)
        if dy * dy < 1:
            half = (w / 2) * (1 - dy * dy) ** 0.5
            x0, x1 = int(round(w / 2 - half)), int(round(w / 2 + half))
            row[4 * x0:4 * x1] = bytes(colour) * (x1 - x0)
        rows.append(row)
    ink = DARK if 0.3 * colour[0] + 0.59 * colour[1] + 0.11 * colour[2] > 140 or colour[3] < 160 else LIGHT
    if word:
        n = sum(len(FONT.get(ch, FONT['?'])) // 5 + 1 for ch in word.upper()) - 1
        s = max(1, min(int(0.8 * w / n), int(0.55 * h / 5)))
        text(rows, word, (w - n * s) // 2, (h - 5 * s) // 2, s, ink)
    if digits:
        cell, cell_h, advance, s, ink = digits
        for i, ch in enumerate('0123456789/'):
            text(rows, ch, i * cell + (advance - 3 * s) // 2, cell_h - 5 * s - 4, s, ink)
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    save(name + '.png', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
         + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def text(rows, word, x, y, s, ink):
    for ch in word.upper():
        bits = FONT.get(ch, FONT['?'])
        cols = len(bits) // 5
        for i, bit in enumerate(bits):
            if bit == '1':
                for yy in range(y + (i // cols) * s, y + (i // cols + 1) * s):
                    px = x + (i % cols) * s
                    if 0 <= yy < len(rows) and px >= 0 and 4 * (px + s) <= len(rows[yy]):
                        rows[yy][4 * px:4 * (px + s)] = bytes(ink) * s
        x += (cols + 1) * s


def anm(name, rects, motions):
    """rects: (x, y, w, h) point table; motions: lists of frames (ticks, [(entry, dx, dy), ...])."""
    lines = ['rect %d %d %d %d' % tuple(int(v) for v in r) for r in rects]
    for frames in motions:
        lines.append('motion')
        for ticks, parts in frames:
            lines.append('frame %d ' % ticks + ' '.join('%d %d %d' % (e, dx, dy) for e, dx, dy in parts))
    save(name + '.anm', ('\n'.join(lines) + '\n').encode('utf-8'))


def silence(name, seconds=0.1, rate=8000):
    path = os.path.join(OUT, name + '.wav')
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b'\0\0' * int(rate * seconds))
    written.append(name + '.wav')


def hue(h, s=0.35, v=1.0, a=255):
    r, g, b = colorsys.hsv_to_rgb(h % 1.0, s, v)
    return (int(r * 255), int(g * 255), int(b * 255), a)


def tint(key, s=0.35, v=1.0):
    return hue((sum(ord(c) * 31 ** i for i, c in enumerate(str(key))) % 997) / 997.0, s, v)


# ---------------------------------------------------------------- system images sysimg_<id> (image groups)

# kind -> colour (None: picked from the word or id)
KIND = {
    'btn': None, 'nav': (140, 190, 255), 'yes': (150, 230, 150), 'no': (250, 160, 150), 'title': (120, 80, 40),
    'panel': (250, 240, 215), 'card': (255, 250, 235), 'gold': (255, 220, 130), 'tile': None, 'icon': None,
    'empty': (225, 225, 225), 'off': (170, 170, 170), 'locked': (150, 150, 160), 'badge': (255, 130, 60),
    'label': (255, 230, 180), 'plate': (255, 245, 200),
}
MENU = {644: 'ALBUM', 648: 'GOODS', 649: 'HELP', 650: 'WALL', 651: 'SHOP', 653: 'ROOM', 654: 'CATS', 655: 'DAILY',
        656: 'GIFT', 657: 'YARD', 659: 'MORE', 660: 'PHOTO', 661: 'SET', 662: 'SHOP', 663: 'MEMO', 664: 'BOOK',
        665: 'SUPPORT'}
HELP_ROWS = ['YARD', 'FOOD', 'GOODS', 'FISH', 'BOOK', 'ALBUM', 'MEMO', 'SHOP', 'WALL', 'SET']   # help sections 0..9
HELP_IDS = [565, 566, 567, 568, 569, 570, 571, 573, 572, 574]                                   # rowSpriteIds
STYLE_IDS = [669, 670, 671, 672, 41, 673, 674, 675]                                            # styleIcons

# id: (w, h, kind or colour, word, shape); en: English size where the code lays it out differently
SYS = {
    0: (104, 93, 'btn', 'ADD'), 8: (300, 80, 'title', 'ALBUM'), 9: (120, 110, 'tile', None),
    10: (286, 242, 'card', None), 11: (286, 242, 'gold', None), 12: (230, 71, 'btn', 'AWAY'),
    13: (40, 32, (230, 90, 40), None, 'ellipse'), 14: (90, 90, 'nav', '<'), 15: (90, 90, 'nav', '>'),
    16: (96, 22, (235, 225, 200), None), 17: (96, 22, (120, 200, 90), None), 18: (227, 71, 'btn', 'BUY'),
    19: (336, 72, 'btn', 'PASS'), 21: (152, 71, 'btn', 'BUY'), 22: (323, 71, 'btn', 'SAVE'),
    23: (170, 108, 'yes', 'YES'), 24: (122, 128, 'btn', 'MOVE'), 25: (202, 108, 'no', 'NO'),
    26: (274, 72, 'btn', 'WEB'), 27: (122, 128, 'btn', 'DEL'), 28: (228, 71, 'btn', 'SAVE'),
    30: (202, 108, 'no', 'NO'), 31: (170, 108, 'yes', 'YES'), 32: (336, 72, 'btn', 'FORM'),
    36: (144, 144, 'empty', None), 37: (200, 200, (230, 60, 60, 210), 'FULL', 'ellipse'),
    38: (300, 80, 'title', 'SUPPORT'), 39: (48, 48, (230, 60, 60), None, 'ellipse'), 40: (84, 100, 'btn', '+'),
    50: (110, 44, 'badge', 'OUT'), 51: (300, 80, 'title', 'GOODS'), 52: (120, 110, 'tile', None),
    53: (282, 290, (245, 255, 235), None), 82: (180, 240, 'icon', 'W1'), 83: (180, 240, 'icon', 'W2'),
    84: (180, 240, 'icon', 'W3'), 85: (180, 240, 'icon', 'W4'), 86: (180, 240, 'icon', 'W5'),
    576: (320, 100, (170, 220, 255), 'PIC 1'), 577: (320, 100, (170, 220, 255), 'PIC 2'),
    592: (300, 80, 'title', 'HELP'), 594: (120, 110, 'tile', None), 595: (239, 239, 'panel', None),
    597: (60, 60, (120, 120, 120), None, 'ellipse'), 599: (282, 382, 'card', None), 600: (282, 382, 'gold', None),
    622: (180, 240, 'locked', '?'), 623: (168, 102, 'btn', 'GOLD'), 624: (140, 60, 'badge', 'NEAR'),
    625: (140, 60, (200, 60, 160), 'DONE'), 626: (300, 80, 'title', 'SHOP'), 627: (120, 110, 'tile', None),
    628: (282, 290, 'card', None), 629: (282, 290, 'gold', None), 630: (282, 290, (230, 245, 255), None),
    631: (200, 50, 'plate', None), 636: (122, 128, 'btn', 'EN'), 637: (122, 128, 'btn', 'ZH'),
    638: (640, 100, (90, 60, 30), '(C)'), 639: (40, 40, (200, 200, 200), None, 'ellipse'),
    640: (40, 40, (255, 140, 0), None, 'ellipse'), 641: (480, 240, (255, 170, 60), 'TITLE'),
    642: (160, 44, (215, 235, 255), None), 643: (170, 44, (255, 235, 160), None), 646: (116, 122, 'off', None),
    647: (122, 128, 'nav', 'BACK'), 652: (122, 128, 'nav', 'MENU'), 666: (440, 428, 'panel', None),
    677: (300, 80, 'title', 'ROOM'), 679: (120, 110, 'tile', None), 680: (190, 166, 'btn', 'COUNT'),
    681: (190, 166, 'btn', 'TWEET'), 682: (256, 200, (255, 255, 240), None), 683: (540, 410, 'panel', None),
    684: (230, 68, 'btn', 'GIFTS'), 685: (60, 48, (90, 150, 230), None, 'ellipse'),
    686: (60, 48, (240, 190, 40), None, 'ellipse'), 687: (300, 80, 'title', 'GIFTS'),
    689: (378, 71, 'btn', 'GET ALL'), 690: (120, 110, 'tile', None), 692: (168, 102, 'btn', 'AUTO'),
    696: (120, 60, 'badge', 'SALE'), 697: (60, 60, (255, 80, 80), 'NEW', 'ellipse'), 699: (320, 290, 'panel', None),
    700: (120, 120, (255, 255, 255, 110), None, 'ellipse'), 701: (112, 118, 'btn', 'PHOTO'),
    702: (112, 118, 'btn', 'SCRN'), 703: (112, 118, 'btn', 'PANO'), 704: (104, 93, 'btn', 'SHARE'),
    706: (80, 80, (60, 200, 60, 170), None, 'ellipse'), 707: (80, 80, (255, 150, 40, 170), None, 'ellipse'),
    708: (80, 80, (170, 90, 220, 170), None, 'ellipse'), 709: (80, 80, (60, 140, 255, 170), None, 'ellipse'),
    710: (200, 60, 'badge', 'PREVIEW'), 711: (286, 294, (255, 255, 0, 80), None),
    712: (286, 294, (255, 150, 0, 130), None), 713: (290, 246, (0, 200, 255, 80), None),
    714: (290, 246, (0, 110, 255, 130), None), 715: (372, 51, (220, 220, 220), None),
    716: (330, 51, (90, 160, 240), None), 717: (44, 44, (255, 255, 255), None),
    718: (44, 44, (60, 170, 60), None, 'ellipse'), 719: (40, 66, (250, 120, 40), None, 'ellipse'),
    720: (120, 40, 'label', 'BGM'), 721: (120, 40, 'label', 'SE'), 722: (578, 298, 'panel', None),
    723: (200, 93, 'btn', 'SET'), 724: (50, 50, (40, 120, 200), 'L', 'ellipse'),
    725: (50, 50, (60, 170, 90), 'S', 'ellipse'), 726: (440, 360, 'panel', None),
    727: (126, 112, (255, 235, 160), None), 728: (126, 112, (205, 200, 190), None),
    729: (126, 112, 'locked', '?'), 730: (561, 192, 'panel', None),
    731: (300, 80, 'title', 'MEMO'), 732: (156, 70, 'btn', 'USE'), 733: (120, 110, 'tile', None),
    734: (500, 300, 'panel', None), 735: (80, 80, (255, 80, 80, 140), None, 'ellipse'),
    736: (112, 118, 'btn', 'ALBUM'), 737: (60, 60, (255, 80, 80), 'NEW', 'ellipse'),
    738: (300, 80, 'title', 'BOOK'), 739: (120, 110, 'tile', None), 740: (282, 308, (255, 245, 250), None),
    741: (586, 460, 'panel', None), 742: (594, 97, 'btn', 'SHOP'), 754: (240, 56, 'plate', None),
    755: (120, 120, (255, 255, 255), 'WAIT', 'ellipse'), 756: (56, 56, 'btn', 'X'),
    757: (588, 140, 'panel', None), 758: (516, 284, 'panel', None), 760: (72, 80, (255, 90, 140), 'TAP', 'ellipse'),
}
EN = {12: (175, 71), 28: (332, 71), 23: (202, 108), 25: (170, 108), 30: (170, 108), 31: (202, 108)}
for i in range(2, 8):                                   # pins over album cells (frameIndices)
    SYS[i] = (40, 40, hue(i / 6.0, 0.7, 0.9), None, 'ellipse')
for image in MENU:
    SYS[image] = (116, 122, 'btn', MENU[image])
for i, image in enumerate(HELP_IDS):
    SYS[image] = (480, 100, (255, 215, 150), HELP_ROWS[i])
for i, image in enumerate(STYLE_IDS):
    SYS[image] = (200, 160, hue(i / 8.0, 0.5, 0.95), 'R%d' % (i + 1), 'ellipse')
for i, image in enumerate([632, 633, 634, 635]):        # coin packs, growing
    SYS[image] = (100 + 20 * i, 70 + 14 * i, (250, 200, 40), None, 'ellipse')
# Digit strips: cell width, height and advance per font (GameScene.digitMetrics), digits 0-9 then '/'.
DIGITS = {748: (35, 44, 24, (90, 50, 10)), 749: (35, 44, 24, (140, 80, 0)), 750: (35, 44, 24, (20, 50, 120)),
          751: (29, 36, 20, (20, 90, 30)), 752: (29, 36, 20, (120, 70, 0)), 753: (29, 36, 20, (20, 40, 110))}


def sysimg(image):
    if image in DIGITS:
        cell, h, adv, ink = DIGITS[image]
        s = 6 if cell > 30 else 5
        png('sysimg_%d' % image, cell * 11, h, (0, 0, 0, 0), digits=(cell, h, adv, s, ink + (255,)))
        return
    entry = SYS.get(image, (100, 100, 'icon', str(image)))
    w, h, kind, word = entry[:4]
    shape = entry[4] if len(entry) > 4 else 'rect'
    if isinstance(kind, tuple):
        colour = kind
    elif KIND.get(kind):
        colour = KIND[kind]
    elif kind == 'tile':
        colour = tint(image, 0.2, 0.97)
    elif kind == 'icon':
        colour = tint(image, 0.6, 0.9)
    else:
        colour = tint(word or image)
    png('sysimg_%d' % image, w, h, colour, shape, word)
    if image in EN:
        png('en_sysimg_%d' % image, EN[image][0], EN[image][1], colour, shape, word)


# ---------------------------------------------------------------- backgrounds loaded by name

THEMES = {'': (0.30, ['', 'snow']), 'wa': (0.20, ['', 'snow', 'natsu']), 'yo': (0.10, ['', 'snow', 'natsu']),
          'mo': (0.60, ['', 'snow', 'natsu']), 'sb': (0.13, ['']), 'we': (0.06, ['', 'snow', 'natsu']),
          'sw': (0.48, ['', 'snow', 'natsu']), 'at': (0.75, ['', 'snow'])}


def season(colour, kind):
    if kind == 'snow':
        return tuple((c + 2 * 245) // 3 for c in colour[:3])
    if kind == 'natsu':
        return tuple(min(255, int(c * 1.1)) for c in colour[:3])
    return colour[:3]


def backgrounds():
    # backgroundNames: 12 tiles (3 rows x 4 columns, 510 apart; the bottom row is 118 high); the _s sets are
    # drawn at twice their size. images[114] is the porch (engawa) of layouts 0, 1, 3, 5, 6.
    for theme, (h, seasons) in THEMES.items():
        for kind in seasons:
            for alt in (False, True):
                for tile in range(12):
                    row, col = divmod(tile, 4)
                    parts = ['sysimg', 'haikei'] + ([theme] if theme else []) + (['s'] if alt else []) \
                        + ([kind] if kind else []) + ['%02d' % tile]
                    base = hue(h, 0.35, [0.80, 0.92, 0.86][row] - 0.04 * (col % 2))
                    scale = 2 if alt else 1
                    png('_'.join(parts), 510 // scale, (510 if row < 2 else 118) // scale, season(base, kind))
    for theme in ['', 'wa', 'mo', 'we', 'sw']:
        for alt in ([False] if theme == '' else [False, True]):
            for kind in ['', 'snow', 'natsu']:
                parts = ['sysimg', 'haikei'] + ([theme] if theme else []) + (['s'] if alt else []) \
                    + ['engawa'] + ([kind] if kind else [])
                scale = 2 if alt else 1
                png('_'.join(parts), 640 // scale, 240 // scale, season((170, 120, 70), kind))


# ---------------------------------------------------------------- animations

def still(w, h):
    """A picture drawn centred above its position."""
    return [(0, 0, w, h)], [[(1, [(0, -w // 2, -h)])]]


def cat_anm(name, w, h):
    """Cat motions 0-3 (1 looks blinking when played for a few ticks): whole, squat, top half, raised."""
    rects = [(0, 0, w, h), (0, h // 4, w, h * 3 // 4), (0, 0, w, h // 2)]
    motions = [
        [(20, [(0, -w // 2, -h)]), (20, [(0, -w // 2, -h - 3)])],
        [(1, [(1, -w // 2, -h * 3 // 4)])],
        [(1, [(2, -w // 2, -h // 2)])],
        [(10, [(0, -w // 2, -h - 12)]), (10, [(0, -w // 2, -h)])],
    ]
    anm(name, rects, motions)


def goods_anm(name, w, h, spots):
    """Goods: motion 0 back layer (whole picture), 1 front layer (its lowest third), 2/3 the same with a cat;
    table entries 4, 5, ... are the cat spots (bottom centre of the cat, relative to the goods' position)."""
    front = h // 3
    rects = [(0, 0, w, h), (0, h - front, w, front), (0, 0, w, h), (0, h - front, w, front)]
    rects += [(x, y, 60, 60) for x, y in spots]
    back_f, front_f = [(1, [(0, -w // 2, -h)])], [(1, [(1, -w // 2, -front)])]
    anm(name, rects, [back_f, front_f, back_f, front_f])


def sys_anime():
    # entry 0: photo frame corners (motions 0-3 red squares, 4-7 L shapes; corners TL, BL, TR, BR)
    png('img_sys_anime/0', 24, 24, (220, 40, 40))
    ls = [[(1, 0, 0), (2, 0, 0)], [(1, 0, -6), (2, 0, -24)], [(1, -24, 0), (2, -6, 0)], [(1, -24, -6), (2, -6, -24)]]
    anm('anm_sys_anime/0', [(0, 0, 24, 24), (0, 0, 24, 6), (0, 0, 6, 24)],
        [[(1, [(0, -12, -12)])]] * 4 + [[(1, parts)] for parts in ls])
    # entry 1: sparkles around the treasure shown at its position
    png('img_sys_anime/1', 24, 24, (255, 230, 60), 'ellipse')
    spots = [(-140, -60), (120, -80), (-110, 70), (130, 50)]
    anm('anm_sys_anime/1', [(0, 0, 24, 24)],
        [[(6, [(0, x, y), (0, -x // 2, y // 2 - 100)]) for x, y in spots]])
    # entry 2: sparkle on the gold button (motion 0 idle, motion 1 played for 10 ticks)
    png('img_sys_anime/2', 20, 20, (255, 255, 255), 'ellipse')
    anm('anm_sys_anime/2', [(0, 0, 20, 20)], [[(1, [(0, 140, 6)])], [(3, [(0, 140, 6)]), (3, [(0, 144, 40)])]])
    # entry 3: the title screen's cat, motions 0-6 (one picked at random)
    png('img_sys_anime/3', 120, 90, (250, 200, 150), 'ellipse')
    r = [(0, 0, 120, 90), (0, 30, 120, 60)]
    m = [[(1, [(0, -60, -90)])], [(1, [(1, -60, -60)])], [(1, [(0, -60, -104)])],
         [(15, [(0, -60, -90)]), (15, [(1, -60, -60)])], [(1, [(0, -76, -90)])], [(1, [(0, -44, -90)])],
         [(10, [(0, -60, -90)]), (10, [(0, -60, -98)])]]
    anm('anm_sys_anime/3', r, m)


# ---------------------------------------------------------------- what the script data names

CAT_COLOURS = [(235, 235, 240), (70, 70, 80), (240, 160, 80), (150, 100, 60), (230, 190, 60)]


def cats():
    anims = set()
    for _, _, variants in D.ACTIONS:
        anims |= set(a for a, _ in variants)
    for anim in sorted(anims):
        cat_anm('anm_neko/%d' % anim, 100, 76)       # texture 0 of every cat pack
    cat_anm('anm_neko/48', 200, 150)                   # the treasure actor, texture 39
    for n, cat in enumerate(D.CATS):
        cid, archive, face = cat[0], cat[7], cat[8]
        colour = CAT_COLOURS[n % len(CAT_COLOURS)]
        if cid < 100:
            png('%s/0' % archive, 100, 76, colour, 'ellipse')
            png('%s/39' % archive, 200, 150, colour, 'ellipse')
            png('img_a_face/%d' % cid, 120, 100, colour, 'ellipse')       # daily panel (cat ids below 27)
            png('img_flyer/%d' % cid, 92, 92, tint(cid, 0.5, 0.95), 'rect', 'AD')
            png('img_flyer/%d' % (cid + 41), 92, 80, tint(cid + 41, 0.5, 0.95), 'rect', 'VIDEO')
        else:
            png('img_neko_special/%d' % archive, 120, 92, colour, 'ellipse')
            cat_anm('anm_neko_special/%d' % archive, 120, 92)
        png('img_face/%d' % face, 160, 140, colour, 'ellipse')
    png('img_face/64', 160, 140, (190, 190, 190), 'ellipse', '?')         # cats not met yet
    for flyer in range(82, 93):                                           # flyerFlags of server flyer ids 0..10
        png('img_flyer/%d' % flyer, 120, 90, tint(flyer, 0.5, 0.95), 'rect', 'FLYER')


def goods():
    positions = {}
    for _, gid, _ in D.ACTIONS:
        positions[gid] = positions.get(gid, 0) + 1
    for entry in D.GOODS_BASE + D.GOODS_BASE2:
        gid, image, slot, stage, category = entry[0], entry[3], entry[9], entry[10], entry[11]
        colour = hue((gid * 0.173) % 1.0, 0.55, 0.85)
        spots = max(D.CAPACITY.get(gid, 0), positions.get(gid, 0))
        if stage == 3:                                  # food bowl; cats eat beside it
            size, icon, shape = (90, 40), (140, 70), 'ellipse'
            at = [((i - (spots - 1) / 2.0) * 150, 6) for i in range(spots)]
        elif stage == 1:                                # large goods; cats on its levels
            size, icon, shape = (120, 200), (100, 140), 'rect'
            at = [(0, -40 - 90 * i) for i in range(spots)]
        elif stage == 0:                                # small goods; cats sit in it
            size, icon, shape = (140, 90), (140, 100), 'rect'
            at = [((i - (spots - 1) / 2.0) * 140 / max(spots, 1), -20) for i in range(spots)]
        else:                                           # not placed in the yard (expansion, room)
            size, icon, shape = (120, 120), (120, 120), 'ellipse' if category != D.ROOM else 'rect'
            at = [((i - (spots - 1) / 2.0) * 60, -30) for i in range(spots)]
        png('img_goods_main/%d' % slot, size[0], size[1], colour, shape)
        goods_anm('anm_goods_anime/%d' % slot, size[0], size[1], at)
        png('img_goods/%d' % image, icon[0], icon[1], colour, shape)
        png('img_goods_s/%d' % image, icon[0] // 2, icon[1] // 2, colour, shape)
    for image in range(127, 133):                       # loadGoodsImages(0) loads these; 130 is the reward can
        png('img_goods/%d' % image, 100, 80, hue(image / 7.0, 0.5, 0.9), 'ellipse')
        png('img_goods_s/%d' % image, 50, 40, hue(image / 7.0, 0.5, 0.9), 'ellipse')


def mementos():
    images = set(D.TAKARA_IMAGES)
    if 62 in images:
        images |= {63, 64, 65}                          # the jar grows while the restart timer runs
    for image in sorted(images):
        size = 100 + 20 * (image - 62) if image >= 62 else 160
        png('img_takara/%d' % image, size, size, hue(image / 9.0, 0.6, 0.9), 'ellipse')


def wallpapers():
    for n, wall in enumerate(D.WALLPAPERS):
        png(wall[2], 640, 960, hue(0.1 + n * 0.3, 0.3, 0.95), 'rect', 'WALL %d' % (n + 1))
        # Saving a wallpaper to the device decodes the drawable resource of the same name.
        with open(os.path.join(OUT, wall[2] + '.png'), 'rb') as f:
            save(os.path.join('..', 'res', 'drawable', wall[2] + '.png'), f.read())


def named():
    png('hplogo', 400, 200, (60, 120, 200), 'rect', 'LOGO')
    png('load_gear', 64, 64, (120, 120, 120), 'ellipse')
    png('flyer_killer_panda', 64, 64, (255, 255, 255), 'rect', 'AD')          # drawn 640x640
    for n, name in enumerate(['otoku_kan_1', 'otoku_kan_2', 'otoku_kan_3', 'otoku_sasimi']):
        png('sysimg_' + name, 240, 160, hue(n / 4.0, 0.45, 0.95), 'ellipse', ['CAN 1', 'CAN 2', 'CAN 3', 'FISH'][n])
    png('sysimg_album_window', 290, 210, (255, 255, 250))                   # photo at (22, 20), 246x164
    png('sysimg_album_wall', 60, 60, (200, 170, 130))
    for n in range(6):
        png('sysimg_album_pin%02d' % n, 30, 30, hue(n / 6.0, 0.7, 0.9), 'ellipse')


def main():
    for top, dirs, files in os.walk(OUT, topdown=False):
        for f in files:
            if f.endswith(('.png', '.anm', '.wav')):
                os.remove(os.path.join(top, f))
        if top != OUT and not os.listdir(top):
            os.rmdir(top)
    ids = set(SYS) | set(DIGITS)
    for number, group in D.IMAGE_GROUPS.items():
        if number != 4:                                 # group 4, the yard background, is loaded by name
            ids |= set(group)
    for image in sorted(ids):
        sysimg(image)
    backgrounds()
    sys_anime()
    cats()
    goods()
    mementos()
    wallpapers()
    named()
    for _, name in D.SOUNDS:
        silence(name)
    for name in ['bgm_main', 'bgm_org']:
        silence(name)
    print('%d files written under %s' % (len(written), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
