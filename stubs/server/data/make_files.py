#!/usr/bin/env python3
"""Makes the small sample files that the content server stand-in (stubserver.ContentServer) serves:
silent MP3s (MPEG-2 Layer III, 16 kHz mono, 8 kbit/s) and multi-page PDFs with one line of text a page.
usage: python3 make_files.py   (writes into ./files next to this script)"""
import os

FILES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'files')


def mp3(name, seconds):
    # one frame: 4-byte header (sync, MPEG-2, layer III, no CRC, 8 kbit/s, 16 kHz, mono), 9 bytes of zero side
    # info, zero main data: 72 * 8000 / 16000 = 36 bytes and 576 samples (36 ms) of silence each
    frame = bytes([0xFF, 0xF3, 0x18, 0xC0]) + bytes(32)
    count = int(seconds * 16000 / 576) + 1
    with open(os.path.join(FILES, name), 'wb') as f:
        f.write(frame * count)


def pdf(name, title, pages):
    objs = ['<< /Type /Catalog /Pages 2 0 R >>', None,
            '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    kids = []
    for p in range(1, pages + 1):
        text = 'BT /F1 24 Tf 72 720 Td (%s - page %d of %d) Tj ET' % (title, p, pages)
        objs.append('<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text))
        content = len(objs)
        objs.append('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> '
                    '/Contents %d 0 R >>' % content)
        kids.append('%d 0 R' % len(objs))
    objs[1] = '<< /Type /Pages /Kids [%s] /Count %d >>' % (' '.join(kids), pages)
    out = b'%PDF-1.4\n'
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (i, o)).encode('latin-1')
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)).encode()
    for off in offsets:
        out += ('%010d 00000 n \n' % off).encode()
    out += ('trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode()
    with open(os.path.join(FILES, name), 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    os.makedirs(FILES, exist_ok=True)
    mp3('track1.mp3', 6)
    mp3('track2.mp3', 6)
    mp3('第三课.mp3', 6)
    mp3('story.mp3', 6)
    pdf('unit1.pdf', 'Unit 1 answers', 3)
    pdf('unit2.pdf', 'Unit 2 answers', 2)
    pdf('第三单元.pdf', 'Unit 3 answers', 2)
    pdf('answer.pdf', 'Book answers', 4)
