#!/usr/bin/env python3
"""Writes the twenty level files src/main/resources/0.b ... 19.b that MainScreen.loadLevel2 reads.

Run from the project root: python3 tools/make_levels.py. The game does not need this script; it
only made the files. Cells are 12 x 12 px; a sprite stands on floor row r when y = r * 12 - height.
"""
import os
import struct

AIR, LADDER, LADDER_TOP, WALL = 31, 63, 62, 0
# map tiles (tiles.png / tiles2.png, 1-based); none of them is in a tile animation table
T_WALL, T_LADDER, T_SPIKES, T_CRACK, T_SWITCH, T_GATE, T_TELEPORT, T_EXIT, T_ITEM = 1, 2, 3, 4, 5, 9, 10, 11, 16
T_BACK = 17      # the background layer, everywhere
T_HEAD = 69      # a type 13 switch: one of headFrames
T_BELT = 82      # animation table row 8
T_BELT_RIGHT = 83
T_FIELD = 13     # hazard type 5: table row 1
T_RAY = 89       # hazard type 11: table row 5

ROBO, ENEMY3, ENEMY2, ENEMY1, BOARD, BOARD2, DISK, BONUS, KEY = 8, 3, 5, 7, 9, 18, 20, 22, 23
ENERGY, FREEZE, DROP_MINE, SLIDE_MINE = 0, 1, 2, 3
GREEN, RED, BLUE, BLACK = 0, 1, 2, 3


class Level:
    def __init__(self, width, height=15, floor=12):
        self.width, self.height, self.floor = width, height, floor
        # cell: [id, type, state, collision, map tile]
        self.cells = [[[0, 0, 0, AIR, 0] for _ in range(height)] for _ in range(width)]
        self.sprites = []
        self.wall(0, floor, width - 1, height - 1)
        self.wall(0, 0, 0, height - 1)
        self.wall(width - 1, 0, width - 1, height - 1)

    def cell(self, x, y, type=0, state=0, id=0, collision=AIR, tile=0):
        self.cells[x][y] = [id, type, state, collision, tile]

    def wall(self, x0, y0, x1, y1, collision=WALL, tile=T_WALL):
        for x in range(x0, x1 + 1):
            for y in range(y0, y1 + 1):
                self.cell(x, y, collision=collision, tile=tile)

    def air(self, x0, y0, x1, y1):
        self.wall(x0, y0, x1, y1, AIR, 0)

    def hint(self, x, text):
        self.cell(x, self.floor - 2, type=1, state=text)

    def ladder(self, x, top_floor, bottom):
        for y in range(top_floor - 2, bottom + 1):
            self.cell(x, y, collision=LADDER, tile=T_LADDER)
        self.cell(x, top_floor, collision=LADDER_TOP, tile=T_LADDER)

    def exit(self, x):
        for y in (self.floor - 2, self.floor - 1):
            self.cell(x, y, type=7, tile=T_EXIT)

    def sprite(self, kind, w, h, x, y, frame=0, extra=b''):
        self.sprites.append((kind, w, h, x, y, frame, extra))

    def on_floor(self, col, h, row=None):
        return col * 12, (self.floor if row is None else row) * 12 - h

    def player(self, col, facing=2):
        self.sprite(ROBO, 28, 25, col * 12 + 6 - 14, self.floor * 12 - 25, 0, struct.pack('>B', facing))

    def hopper(self, col, left, right, hits=1, direction=1):
        self.sprite(ENEMY3, 13, 12, *self.on_floor(col, 12), 0, struct.pack('>hhBBB', left, right, hits, direction, 0))

    def shooter(self, col, left, right, hits=2, direction=1, ceiling=None):
        if ceiling is None:
            x, y = self.on_floor(col, 16)
        else:
            x, y = col * 12, (ceiling + 1) * 12
            direction += 4
        self.sprite(ENEMY2, 21, 16, x, y, 0, struct.pack('>hhBBB', left, right, hits, direction, 0))

    def walker(self, col, left, right, hits=2, direction=1, state=0, armed=0):
        self.sprite(ENEMY1, 27, 24, *self.on_floor(col, 24), 0, struct.pack('>hhBBBB', left, right, hits, direction, state, armed))

    def platform(self, kind, col, row, switch, active, low, high, motion):
        self.sprite(kind, 36, 6, col * 12, row * 12, 0, struct.pack('>BBhhB', switch, active, low, high, motion))

    def coin(self, col, row=None):
        self.sprite(DISK, 10, 10, col * 12 + 1, *self.on_floor(col, 10, row)[1:])

    def bonus(self, col, frame, row=None):
        self.sprite(BONUS, 15, 11, col * 12, self.on_floor(col, 11, row)[1], frame)

    def key(self, col, colour, row=None):
        self.sprite(KEY, 9, 9, col * 12 + 1, self.on_floor(col, 9, row)[1], colour)

    def write(self, path, image):
        sizes = [0] * 24
        for s in self.sprites:
            sizes[s[0]] += 1
        out = struct.pack('>HBB', 4, self.width, self.height) + struct.pack('>24h', *sizes)
        for column in self.cells:
            for id, type, state, collision, tile in column:
                out += struct.pack('>BBBB', id, type, state, collision)
        for layer in range(3):
            out += struct.pack('>HHHH', 0, image, 12, 12)
            for column in self.cells:
                out += bytes((T_BACK, column[y][4], 0)[layer] for y in range(self.height))
        out += struct.pack('>Hh', 1, len(self.sprites))
        for kind, w, h, x, y, frame, extra in self.sprites:
            out += struct.pack('>HHHiiH', kind, w, h, x, y, frame) + extra
        with open(path, 'wb') as f:
            f.write(out)


def level0():
    """Most of what the game holds, met in turn from left to right."""
    v = Level(119)
    v.player(2)
    v.hint(4, 1)
    v.coin(6)
    v.hint(8, 2)
    v.hopper(13, 10, 16)
    v.wall(17, 11, 17, 11)                      # a block to jump over
    v.cell(19, 11, type=15, tile=T_ITEM)
    v.hint(20, 3)
    v.wall(22, 0, 22, 9)                        # the secret: a shot at the crack opens the wall
    v.cell(22, 10, type=14, state=AIR, id=20, collision=WALL, tile=T_WALL)
    v.cell(22, 11, type=9, id=20, tile=T_CRACK)
    v.bonus(24, SLIDE_MINE)
    v.hint(24, 12)
    v.hint(26, 5)
    v.wall(28, 0, 32, 10)                       # a low tunnel
    v.bonus(34, DROP_MINE)
    v.hint(34, 13)
    v.bonus(36, ENERGY)
    v.bonus(38, FREEZE)
    v.wall(36, 7, 45, 7)                        # the upper floor, with the red key
    v.ladder(41, 7, 11)
    v.key(38, RED, row=7)
    v.coin(43, row=7)
    v.hint(44, 6)
    v.wall(46, 0, 46, 9)
    for y in (10, 11):
        v.cell(46, y, type=8, state=RED, collision=WALL, tile=T_GATE)
    v.hint(49, 7)
    v.wall(53, 0, 53, 11)                       # only the teleport leads on
    for x in (50, 56):
        v.cell(x, 12, type=10, state=5, id=5, collision=WALL, tile=T_TELEPORT)
    v.wall(58, 0, 66, 6)
    v.shooter(62, 58, 66)
    v.shooter(60, 58, 66, ceiling=6)            # walks upside down under the ceiling
    v.hint(68, 10)
    for x in range(70, 77):
        v.cell(x, 12, type=6, state=0, id=6, collision=WALL, tile=T_BELT)
    v.cell(78, 11, type=4, state=7, id=6, tile=T_SWITCH)
    v.cell(80, 11, type=5, state=1, id=6, tile=T_FIELD)
    for x in range(82, 85):
        v.cell(x, 12, type=3, state=1, collision=WALL, tile=T_BELT_RIGHT)
    v.cell(86, 11, type=11, state=1, tile=T_RAY)
    v.cell(88, 11, type=16, tile=T_SPIKES)
    v.walker(96, 91, 100, armed=1)
    v.hint(101, 4)
    for x in range(103, 106):                   # the switch above the platform's three columns
        v.cell(x, 10, type=13, state=10, id=9, tile=T_HEAD)
    v.air(103, 12, 110, 13)                     # a pit that the platform crosses
    v.platform(BOARD, 103, 12, 9, 0, 103 * 12, 113 * 12, 0)   # turns two cells past the pit's edge
    v.hint(113, 8)
    v.exit(116)
    return v


def plain(number, width=34, tiles2=False):
    """A short level: an enemy, a coin, an item cell and the exit."""
    v = Level(width)
    v.player(2)
    kind = number % 3
    if kind == 0:
        v.hopper(14, 10, 20)
    elif kind == 1:
        v.shooter(15, 10, 22)
    else:
        v.walker(16, 10, 24, armed=number % 2)
    v.coin(8)
    v.bonus(11, ENERGY)
    v.cell(24, 11, type=15, tile=T_ITEM)
    v.exit(width - 4)
    return v


def build():
    levels = [level0()]
    for n in range(1, 20):
        v = plain(n)
        if n in (1, 2, 3):                      # one gate for each of the other key colours
            colour = {1: GREEN, 2: BLUE, 3: BLACK}[n]
            v.key(6, colour)
            v.wall(27, 0, 27, 9)
            for y in (10, 11):
                v.cell(27, y, type=8, state=colour, collision=WALL, tile=T_GATE)
        if n == 11:                             # the old robot that unlocks the jet pack
            v.walker(27, 26, 29, hits=1, state=2)
            v.hint(28, 9)
        if n == 12:                             # a platform of the second tile set over a pit
            v.hint(17, 4)
            v.cell(19, 10, type=13, state=11, id=12, tile=T_HEAD)
            v.air(19, 12, 23, 13)
            v.platform(BOARD2, 19, 12, 12, 0, 19 * 12, 26 * 12, 0)
        if n == 19:
            v.hint(26, 11)
        levels.append(v)
    return levels


if __name__ == '__main__':
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
    for n, v in enumerate(build()):
        v.write(os.path.join(root, '%d.b' % n), 6 if n >= 12 else 4)
