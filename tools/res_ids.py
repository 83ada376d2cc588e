#!/usr/bin/env python3
"""Pins every resource that res/ defines to the id the committed R.java gives it.

Usage: res_ids.py R.java RES_DIR
Writes RES_DIR/values/public.xml (a <public> entry for each defined resource) and
RES_DIR/values/ids.xml (every id the layouts declare, since aapt reads public.xml before it
collects @+id). A resource that R.java lacks is an error, so R.java stays the one R.
"""
import os, re, sys
import xml.etree.ElementTree as ET

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'attr': 'attr', 'bool': 'bool', 'integer': 'integer', 'drawable': 'drawable',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'plurals': 'plurals'}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def defined(res):
    found = set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind == 'values':
                if name in ('public.xml', 'ids.xml'):
                    continue
                for el in ET.parse(path).getroot():
                    if el.tag == 'declare-styleable':
                        found.update(('attr', a.get('name')) for a in el if a.get('format') or len(a))
                    elif el.tag == 'item':
                        found.add((el.get('type'), el.get('name')))
                    elif el.tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[el.tag], el.get('name')))
                continue
            found.add((kind, name.split('.')[0]))
            if name.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
    return found


def main():
    r, res = read_r(sys.argv[1]), sys.argv[2]
    found = defined(res)
    missing = sorted('%s/%s' % d for d in found if (d[0], d[1].replace('.', '_')) not in r)
    if missing:
        sys.exit('res_ids: not in R.java: ' + ', '.join(missing))
    public = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for kind, name in sorted(found, key=lambda d: r[(d[0], d[1].replace('.', '_'))]):
        public.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, r[(kind, name.replace('.', '_'))]))
    public.append('</resources>')
    ids = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    ids += ['    <item name="%s" type="id" />' % name for kind, name in sorted(found) if kind == 'id']
    ids.append('</resources>')
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(public) + '\n')
    open(os.path.join(res, 'values', 'ids.xml'), 'w', encoding='utf-8').write('\n'.join(ids) + '\n')


if __name__ == '__main__':
    main()
