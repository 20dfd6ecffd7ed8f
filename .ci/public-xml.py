#!/usr/bin/env python3
"""Writes res/values/ids.xml (every R.id) and res/values/public.xml, which pins every resource that res/
defines to its id in the committed com.neusoft.hrssapp.R, so that aapt's resource apk matches that R.
Run from the repository root after adding or removing a resource."""
import os, re, sys
import xml.etree.ElementTree as ET

R = {}
cls = None
for line in open('src/main/java/com/neusoft/hrssapp/R.java', encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1); R.setdefault(cls, {}); continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(\d+);', line)
    if m and cls != 'styleable':
        R[cls][m.group(1)] = int(m.group(2))

defined = {}  # (type, xml name)
def add(t, n): defined[(t, n)] = True
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'attr': 'attr', 'bool': 'bool', 'integer': 'integer'}
for d in sorted(os.listdir('res')):
    t = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join('res', d))):
        if t == 'values':
            if f in ('public.xml', 'ids.xml'): continue
            for e in ET.parse(os.path.join('res', d, f)).getroot():
                tag = e.get('type') if e.tag == 'item' else VALUE_TAGS.get(e.tag)
                if tag and tag != 'id': add(tag, e.get('name'))
        else:
            add(t, f.split('.')[0])

errors, pub = [], []
for (t, n) in sorted(defined):
    rid = R.get(t, {}).get(n.replace('.', '_'))
    if rid is None: errors.append('%s/%s is not in R' % (t, n)); continue
    pub.append((rid, '    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, rid)))
for n, rid in R['id'].items():
    pub.append((rid, '    <public type="id" name="%s" id="0x%08x"/>' % (n, rid)))
if errors: sys.exit('\n'.join(errors))
with open('res/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % n for n in sorted(R['id']))
    out.write('</resources>\n')
with open('res/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/public-xml.py: ids of com.neusoft.hrssapp.R -->\n<resources>\n')
    out.writelines(p + '\n' for _, p in sorted(pub))
    out.write('</resources>\n')
