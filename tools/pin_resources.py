#!/usr/bin/env python3
"""Pins the resources of src/main/res to the values of the given R.java.

Usage: pin_resources.py <R.java> <res dir> <out values dir>
Writes <out>/public.xml with one <public> line per resource that res defines and R.java names, and
<out>/ids.xml declaring every pinned id (those that the Java code or a layout names), so that aapt gives each one the value in R.java.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir = sys.argv[1:4]
src_dir = os.path.normpath(os.path.join(os.path.dirname(r_java), '..', '..', '..'))

ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
value_kinds = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
               'integer': 'integer'}
for folder in sorted(os.listdir(res_dir)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res_dir, folder))):
        path = os.path.join(res_dir, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            if kind == 'layout':
                defined.update(('id', i) for i in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
            continue
        if name in ('public.xml', 'ids.xml'):
            continue
        for element in ET.parse(path).getroot().iter():
            if element.tag == 'item' and element.get('type'):
                defined.add((element.get('type'), element.get('name')))
            elif element.tag in value_kinds and element.get('name'):
                defined.add((value_kinds[element.tag], element.get('name').replace('.', '_')))

named = set()
for root, _, files in os.walk(src_dir):
    for name in files:
        if name.endswith('.java') and name != 'R.java':
            named.update(re.findall(r'\bR\.id\.(\w+)', open(os.path.join(root, name), encoding='utf-8').read()))
defined.update(('id', i) for i in named)

os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(name for kind, name in defined if kind == 'id' and (kind, name) in ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')
with open(os.path.join(out_dir, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined, key=lambda key: ids.get(key, 0)):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
    out.write('</resources>\n')
