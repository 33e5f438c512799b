<?xml version="1.0" encoding="UTF-8"?>
<Form>
 <XMLVersion>6.5.4</XMLVersion>
</Form>
