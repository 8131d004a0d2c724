[ShopList]
SELECT shop_id, shop_name FROM shop ORDER BY shop_id

[DetailAction]
SELECT s.sale_id, sh.shop_name, s.item_name, s.quantity, s.price, s.sale_date
FROM sale s JOIN shop sh ON sh.shop_id = s.shop_id
ORDER BY s.sale_id
